/*
 * Read-only model filled by deserialization. Measurements arrive as text, with their units in
 * separate fields, while vehicleId and alerts are ints.
 */
package com.taltator.flitrack.vts.models;

/** One vehicle's travel inside the asked range (getTravelSummary); times are "HH:mm". */
public class TravelSummaryItem {

    private int vehicleId;
    private String vehicleNumber;
    private String vehicleType;
    private String company;
    /**
     * distance pairs with distanceUnit and the speeds with speedunit; the value strings carry no
     * unit.
     */
    private String distance;
    private String distanceUnit;
    /**
     * Summing times needs parsing, for example "01:30" plus "00:45" is 2 h 15 min.
     */
    private String runningTime;
    private String idleTime;
    private String stopTime;
    private String avgSpeed;
    private String maxSpeed;
    private String speedunit;
    /**
     * A count that stays 0 when the key is missing.
     */
    private int alerts;

    public int getVehicleId() {
        return vehicleId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getCompany() {
        return company;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public String getIdleTime() {
        return idleTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public String getSpeedunit() {
        return speedunit;
    }

    public int getAlerts() {
        return alerts;
    }
}
