/*
 * Immutable stoppage row: every metric is text as supplied, set once in the constructor.
 */
package com.taltator.flitrack.vts.models;

/**
 * One vehicle's row in the stoppage summary.
 */
public class StopReportItem {

    /**
     * The only numeric field; all the metrics below are strings.
     */
    private final int vehicleId;
    private final String company;
    private final String vehicle;
    private final String runDistance;
    private final String runTime;
    private final String idleTime;
    private final String stopTime;
    private final String avgSpeed;
    private final String maxSpeed;
    private final String alert;
    private final String totalStop;
    /** The report passes "" here and nothing reads it. */
    private final String extra;
    private final String vehicleType;

    /**
     * Thirteen positional parameters, eleven of them strings, so a wrong order compiles silently;
     * pass runDistance, runTime, idleTime, stopTime, avgSpeed, maxSpeed, alert, totalStop, extra
     * and vehicleType in that order.
     */
    public StopReportItem(int vehicleId, String company, String vehicle, String runDistance, String runTime, String idleTime,
                          String stopTime, String avgSpeed, String maxSpeed, String alert, String totalStop, String extra,
                          String vehicleType) {
        this.vehicleId = vehicleId;
        this.company = company;
        this.vehicle = vehicle;
        this.runDistance = runDistance;
        this.runTime = runTime;
        this.idleTime = idleTime;
        this.stopTime = stopTime;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.alert = alert;
        this.totalStop = totalStop;
        this.extra = extra;
        this.vehicleType = vehicleType;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getCompany() {
        return company;
    }

    /** The vehicle number. */
    public String getVehicle() {
        return vehicle;
    }

    public String getRunDistance() {
        return runDistance;
    }

    public String getRunTime() {
        return runTime;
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

    public String getAlert() {
        return alert;
    }

    public String getTotalStop() {
        return totalStop;
    }

    public String getVehicleType() {
        return vehicleType;
    }
}
