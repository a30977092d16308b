/*
 * Room entity for one row of vehicle_location. objectId is the primary key, so each vehicle has at
 * most one stored position. All fields are final and set only through the constructor, which Room
 * also uses when it reads rows back.
 */
package com.taltator.flitrack.vts.roomdatabase.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A parked vehicle and the position it was parked at. */
@Entity(tableName = "vehicle_location")
public class VehicleLocation {

    /**
     * Being the key is what lets an insert with REPLACE overwrite an earlier position of the same
     * vehicle.
     */
    @PrimaryKey
    private final int objectId;
    private final double latitude;
    private final double longitude;
    private final String imeiNo;

    public VehicleLocation(int objectId, double latitude, double longitude, String imeiNo) {
        this.objectId = objectId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.imeiNo = imeiNo;
    }

    public int getObjectId() {
        return objectId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getImeiNo() {
        return imeiNo;
    }
}
