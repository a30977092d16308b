/*
 * Immutable holder of a vehicle's numeric id, type and number, set once in the constructor.
 */
package com.taltator.flitrack.vts.models;

/**
 * A vehicle offered by the daily travel picker.
 */
public class DailyTravelItem {

    /**
     * With no toString override, an adapter that renders items by toString would show Object's
     * default text, not the number.
     */
    private final int vehicleId;
    private final String vehicleType;
    private final String vehicleNumber;

    public DailyTravelItem(int vehicleId, String vehicleType, String vehicleNumber) {
        this.vehicleId = vehicleId;
        this.vehicleType = vehicleType;
        this.vehicleNumber = vehicleNumber;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }
}
