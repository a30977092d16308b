/*
 * Feeds travel summary entries to the shared filterable list adapter, searched by vehicle number,
 * and fills each row's title, its company-and-type subtitle and its labelled details block.
 */
package com.taltator.flitrack.vts.adapters;

import android.app.Activity;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.TravelSummaryItem;

/**
 * Travel summary rows: the vehicle, its company and type, and its distance, times, speeds and
 * alerts; searched by vehicle number.
 */
public class TravelSummaryAdapter extends FilterableListAdapter<TravelSummaryItem> {

    public TravelSummaryAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected String getSearchText(TravelSummaryItem item) {
        return item.getVehicleNumber();
    }

    @Override
    protected void bind(TravelSummaryItem item, TextView title, TextView subtitle, TextView details) {
        title.setText(item.getVehicleNumber());
        // As in the stoppage rows, an empty company or type is dropped, and the subtitle hides
        // when both are empty.
        RowText.show(subtitle, new RowText(context, " · ").add(item.getCompany()).add(item.getVehicleType()).toString());
        // Distance and the two speeds are joined with their unit, and alerts go through
        // String.valueOf, so those four values are never empty and their lines always show. Only
        // the three times are dropped when empty.
        RowText.show(details, new RowText(context, "\n")
                .add(R.string.row_distance, item.getDistance() + " " + item.getDistanceUnit())
                .add(R.string.row_running_time, item.getRunningTime())
                .add(R.string.row_idle_time, item.getIdleTime())
                .add(R.string.row_stop_time, item.getStopTime())
                .add(R.string.row_avg_speed, item.getAvgSpeed() + " " + item.getSpeedunit())
                .add(R.string.row_max_speed, item.getMaxSpeed() + " " + item.getSpeedunit())
                .add(R.string.row_alerts, String.valueOf(item.getAlerts()))
                .toString());
    }
}
