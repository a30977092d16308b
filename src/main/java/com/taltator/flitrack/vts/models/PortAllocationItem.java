/*
 * One port's fixed description and option list, plus a mutable index of the chosen option.
 */
package com.taltator.flitrack.vts.models;

import java.util.ArrayList;

/**
 * A port of a device model with the options it can be allocated to. Option 0 is the "select"
 * placeholder, so selectedPosition 0 means the port is not allocated.
 */
public class PortAllocationItem {

    private final int id;
    private final String portName;
    private final String portCategory;
    private final ArrayList<AddDeviceSpinnerItem> options;
    /**
     * Starts at 0 by Java default, so a new item is unallocated. Example: options [select, A, B]
     * with 2 means B.
     */
    private int selectedPosition;

    public PortAllocationItem(int id, String portName, String portCategory, ArrayList<AddDeviceSpinnerItem> options) {
        this.id = id;
        this.portName = portName;
        this.portCategory = portCategory;
        this.options = options;
    }

    public int getId() {
        return id;
    }

    public String getPortName() {
        return portName;
    }

    public String getPortCategory() {
        return portCategory;
    }

    /**
     * Returns the constructor's list itself, not a copy.
     */
    public ArrayList<AddDeviceSpinnerItem> getOptions() {
        return options;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Not range-checked against options.size().
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
