/*
 * Holds one vehicle's dashboard row. The five-argument constructor fills only id, number, status,
 * location and type and leaves the rest at their defaults. The long constructor chains to it, then
 * overwrites every other field. Every value except the id stays a string as received, so
 * coordinates and speed are not parsed here.
 */
package com.taltator.flitrack.vts.models;

/**
 * A vehicle in the vehicle status list (all fields) or the playback picker (the first five).
 */
public class DashboardDetailItem {

    /**
     * Only these five are final, because both constructors set them; the rest have default
     * initializers that the long constructor reassigns.
     */
    private final int vehicleId;
    private final String vehicleNumber;
    private final String vehicleStatus;
    private final String location;
    private final String vehicleType;
    /**
     * Defaults apply only to items built with the short constructor: empty text for the status
     * fields.
     */
    private String driverNumber = "";
    /**
     * lat and lon default to the text "0.0", not "", so a short-built item's coordinates still
     * parse as a number instead of throwing.
     */
    private String lat = "0.0";
    private String lon = "0.0";
    private String imei = "";
    private String ignition = "";
    private String ac = "";
    private String fuel = "";
    private String power = "";
    private String tank = "";
    private String door = "";
    private String acStatus = "";
    private String gps = "";
    private String immobilize = "";
    private String security = "";
    private String dataReceiveTime = "";
    private String batteryStatus = "";
    private String speed = "";
    private String temperature = "";
    private String unit = "";
    private String duration = "";
    private String internalBatteryPercentage = "";

    public DashboardDetailItem(int vehicleId, String vehicleNumber, String vehicleStatus, String location, String vehicleType) {
        this.vehicleId = vehicleId;
        this.vehicleNumber = vehicleNumber;
        this.vehicleStatus = vehicleStatus;
        this.location = location;
        this.vehicleType = vehicleType;
    }

    /**
     * All extra arguments are positional strings, so swapping two, say ignition and ac, compiles
     * silently; keep the call order in step with this list.
     */
    public DashboardDetailItem(int vehicleId, String vehicleNumber, String vehicleStatus, String location, String vehicleType,
                               String driverNumber, String lat, String lon, String imei, String ignition, String ac,
                               String fuel, String power, String tank, String door, String acStatus, String gps,
                               String immobilize, String security, String dataReceiveTime, String batteryStatus,
                               String speed, String temperature, String unit, String duration,
                               String internalBatteryPercentage) {
        // Chaining sets the five final fields; the assignments below then replace the defaults,
        // with null too if a caller passes null.
        this(vehicleId, vehicleNumber, vehicleStatus, location, vehicleType);
        this.driverNumber = driverNumber;
        // Example: passing "12.97" stores that text as is, and passing "" here replaces the "0.0"
        // default with empty text.
        this.lat = lat;
        this.lon = lon;
        this.imei = imei;
        this.ignition = ignition;
        this.ac = ac;
        this.fuel = fuel;
        this.power = power;
        this.tank = tank;
        this.door = door;
        this.acStatus = acStatus;
        this.gps = gps;
        this.immobilize = immobilize;
        this.security = security;
        this.dataReceiveTime = dataReceiveTime;
        this.batteryStatus = batteryStatus;
        this.speed = speed;
        this.temperature = temperature;
        this.unit = unit;
        this.duration = duration;
        this.internalBatteryPercentage = internalBatteryPercentage;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public String getLocation() {
        return location;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    /**
     * Gives the text as stored, "0.0" for items built with the short constructor.
     */
    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getIgnition() {
        return ignition;
    }

    public String getAc() {
        return ac;
    }

    public String getFuel() {
        return fuel;
    }

    public String getPower() {
        return power;
    }

    public String getTank() {
        return tank;
    }

    public String getDoor() {
        return door;
    }

    public String getAcStatus() {
        return acStatus;
    }

    public String getGps() {
        return gps;
    }

    public String getImmobilize() {
        return immobilize;
    }

    public String getSecurity() {
        return security;
    }

    public String getDataReceiveTime() {
        return dataReceiveTime;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getUnit() {
        return unit;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Empty text unless the long constructor supplied a value.
     */
    public String getInternalBatteryPercentage() {
        return internalBatteryPercentage;
    }
}
