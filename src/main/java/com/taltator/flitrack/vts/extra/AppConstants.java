/*
 * Holds process-wide mutable state and fixed key strings for the screens. The static fields live
 * as long as the process, so values set at login and by the drawer survive screen changes.
 * AppReset.resetApp replaces screenInfo and empties screenMap in place.
 */
package com.taltator.flitrack.vts.extra;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Values shared by the screens. Each SCREEN_* name is also the drawer label of its screen
 * (string resource of the same name), so MainActivity can open a screen by its label.
 */
public class AppConstants {

    /** Screen ids the logged-in user may open (login reply "screenInfo"). */
    public static ArrayList<String> screenInfo = new ArrayList<>();

    /** Screen id to drawer label, in drawer order; filled by MainActivity. */
    public static LinkedHashMap<String, String> screenMap = new LinkedHashMap<>();

    /**
     * Null until some code assigns it; nothing here gives it a default.
     */
    public static String privacyPolicyUrl;

    /** Set when the parking screen is opened from the settings. */
    public static boolean parkingFromSettings;

    /**
     * Editing one of these strings changes the text it is matched against, so a screen looked up
     * by the old text is no longer found.
     */
    public static final String SCREEN_DASHBOARD = "Dashboard";
    public static final String SCREEN_LIVE_TRACKING = "Live Tracking";
    public static final String SCREEN_VEHICLE_STATUS = "Vehicle Status";
    public static final String SCREEN_TRAVEL_SUMMARY = "Travel Summary";
    public static final String SCREEN_DAILY_TRAVEL_DETAIL = "Daily Travel Detail";
    public static final String SCREEN_STOPPAGE_SUMMARY = "Stoppage Summary";
    public static final String SCREEN_ALERT = "Alert";
    public static final String SCREEN_DISTANCE_SUMMARY = "Distance Summary";
    public static final String SCREEN_SUPPORT = "Support";
    public static final String SCREEN_GPS_DEVICE = "GPS Device";
    public static final String SCREEN_SYSTEM_LOG = "System Log";
    public static final String SCREEN_FUEL_GRAPH = "Fuel Graph";
    public static final String SCREEN_WEAPON_TRACKING = "Weapon Tracking";
    public static final String SCREEN_RF_ID_REPORT = "RFID Report";
    public static final String SCREEN_TEMPERATURE_REPORT = "Temperature Report";
    public static final String SCREEN_MACHINE_SUMMARY = "Machine Summary";
    public static final String SCREEN_PETROL_MAN_REPORT = "Petrol Man Report";
    public static final String SCREEN_RAILWAY_EMPLOYEE_REPORT = "Railway Employee Report";
    public static final String SCREEN_DIGITAL_PORT_SUMMARY = "Digital Port Summary";
    public static final String SCREEN_ESTIMATED_FUEL = "Estimated Fuel";
    public static final String SCREEN_GEOFENCE_TRIP = "Geofence Trip";

    /** Argument/extra keys. */
    public static final String IS_FROM_DASHBOARD = "isFromDashboard";
    /**
     * Keys for values passed between screens in arguments or extras. Sender and receiver must use
     * the same constant, because a wrong key yields a missing value rather than an error.
     */
    public static final String FROM_DATE = "fromDate";
    public static final String TO_DATE = "toDate";
    public static final String SPEED_UNIT = "speedUnit";
}
