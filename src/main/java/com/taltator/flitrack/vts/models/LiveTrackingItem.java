/*
 * Mutable bean filled field by field through setters, then serialized whole when put in an Intent;
 * nothing is checked on set.
 */
package com.taltator.flitrack.vts.models;

import java.io.Serializable;

/**
 * The vehicle handed to the single-vehicle screen as an Intent extra.
 */
public class LiveTrackingItem implements Serializable {

    /**
     * Every field must stay a Serializable type; a field that is not would make serialization
     * throw.
     */
    private String vehicleNumber;
    private int vehicleId;
    /**
     * lat and lon stay 0.0 when their setters are never called, and the String fields stay null.
     */
    private double lat;
    private double lon;
    private String insertedTime;
    private String vehicletype;
    private String vehiclestatus;

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setInsertedTime(String insertedTime) {
        this.insertedTime = insertedTime;
    }

    public void setVehicletype(String vehicletype) {
        this.vehicletype = vehicletype;
    }

    public void setVehiclestatus(String vehiclestatus) {
        this.vehiclestatus = vehiclestatus;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getInsertedTime() {
        return insertedTime;
    }

    public String getVehiclestatus() {
        return vehiclestatus;
    }
}
