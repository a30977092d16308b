/*
 * Public mutable fields filled straight from the reply; a missing number stays 0.0.
 */
package com.taltator.flitrack.vts.models;

/** A vehicle's current position from getToolTipData; the fields are the server's JSON keys. */
public class TooltipItem {

    public String LOCATION;
    public double LAT;
    public double LON;
    public String VEHICLETYPE;
    public String VEHICLESTATUS;
    public double ANGLE;
}
