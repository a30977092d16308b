/*
 * Extends the dashboard vehicle row with a longer details block built on the parent's location
 * line. getDetails first gathers the port states into one space-separated line, then appends
 * report time, speed, duration, driver, that port line and both battery values, with the
 * temperature last when enabled.
 */
package com.taltator.flitrack.vts.adapters;

import androidx.fragment.app.FragmentActivity;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.DashboardDetailItem;

/**
 * The vehicle status list: each vehicle with its last report, speed, driver, port states and
 * battery, and in the temperature report its temperature.
 */
public class DashboardDetailAdapter2 extends DashboardDetailAdapter {

    /**
     * Set at construction; the temperature line is added only when this is true and the item has a
     * temperature.
     */
    private final boolean tempReport;

    public DashboardDetailAdapter2(FragmentActivity activity, boolean tempReport) {
        super(activity);
        this.tempReport = tempReport;
    }

    @Override
    protected RowText getDetails(DashboardDetailItem item) {
        // Ports are collected in their own RowText with three-space separators, so they render as
        // one line inside the newline-separated details.
        RowText ports = new RowText(context, "   ")
                .add(R.string.row_ignition, item.getIgnition())
                .add(R.string.row_ac, item.getAc())
                .add(R.string.row_power, item.getPower())
                .add(R.string.row_gps, item.getGps())
                .add(R.string.row_fuel, item.getFuel())
                .add(R.string.row_tank, item.getTank())
                .add(R.string.row_door, item.getDoor())
                .add(R.string.row_temp_sensor, item.getAcStatus())
                .add(R.string.row_immobilize, item.getImmobilize())
                .add(R.string.row_security, item.getSecurity());
        // Starts from the parent's builder, so the location stays the first line of the details.
        RowText details = super.getDetails(item)
                .add(R.string.row_last_data, item.getDataReceiveTime())
                .add(R.string.row_speed, item.getSpeed())
                .add(R.string.row_duration, item.getDuration())
                .add(R.string.row_driver, item.getDriverNumber())
                .add(ports.toString())
                .add(R.string.row_battery, item.getBatteryStatus())
                .add(R.string.row_internal_battery, item.getInternalBatteryPercentage());
        // getTemperature must not be null here; an empty value skips the line, and e.g. "21.5"
        // with unit "C" passes "21.5 C".
        if (tempReport && !item.getTemperature().isEmpty())
            details.add(R.string.row_temperature, item.getTemperature() + " " + item.getUnit());
        return details;
    }
}
