/*
 * Room queries on the vehicle_location table for parked vehicles. A vehicle is stored per
 * objectId, read as a live list, and deleted one at a time or all together.
 */
package com.taltator.flitrack.vts.roomdatabase.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.taltator.flitrack.vts.roomdatabase.entity.VehicleLocation;

import java.util.List;

@Dao
public interface VehicleLocationDao {

    /**
     * Room reruns this query and updates the LiveData whenever the table changes.
     */
    @Query("SELECT * FROM vehicle_location")
    LiveData<List<VehicleLocation>> getAll();

    /** Parks the vehicle; parking it again replaces its position. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VehicleLocation location);

    /**
     * Returns how many rows were removed, which is 0 on an empty table.
     */
    @Query("DELETE FROM vehicle_location")
    int deleteAll();

    /** Unparks one vehicle. */
    @Query("DELETE FROM vehicle_location WHERE objectId = :objectId")
    int delete(int objectId);
}
