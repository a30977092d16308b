/*
 * Immutable holder of one vehicle's distance text and its unit, kept as given, not parsed.
 */
package com.taltator.flitrack.vts.models;

/**
 * One vehicle's distance in the distance summary.
 */
public class DistanceSummaryItem {

    private final int vehicleId;
    private final String vehicleName;
    private final String vehicleType;
    private final String distance;
    private final String unit;

    public DistanceSummaryItem(int vehicleId, String vehicleName, String vehicleType, String distance, String unit) {
        this.vehicleId = vehicleId;
        this.vehicleName = vehicleName;
        this.vehicleType = vehicleType;
        this.distance = distance;
        this.unit = unit;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    /**
     * Text as passed to the constructor; it carries no unit, which getUnit supplies separately.
     */
    public String getDistance() {
        return distance;
    }

    public String getUnit() {
        return unit;
    }
}
