/*
 * Maps a vehicle status string to the colour int that BaseMapActivity.addMarker takes as its icon
 * argument.
 */
package com.taltator.flitrack.vts.widgets.map;

import android.graphics.Color;

/** Marker icons for vehicles. The plain map draws every vehicle type as the same arrow, coloured by status. */
public class MarkerHelper {

    public int getVehicleIcon(String vehicleType, String vehicleStatus) {
        // String.valueOf turns a null status into "null", and upper-casing makes the match
        // case-insensitive, e.g. "idle" matches IDLE; anything unmatched, null included, gets
        // gray.
        switch (String.valueOf(vehicleStatus).toUpperCase()) {
            case "RUNNING":
                return Color.rgb(46, 160, 67);
            case "STOP":
                return Color.rgb(211, 47, 47);
            case "IDLE":
                return Color.rgb(245, 166, 35);
            case "INACTIVE":
                return Color.rgb(30, 110, 200);
            default:
                return Color.GRAY;
        }
    }
}
