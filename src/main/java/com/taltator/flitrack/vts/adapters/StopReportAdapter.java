/*
 * Feeds stoppage report entries to the shared filterable list adapter. setData and clearData pass
 * straight to the base class, getSearchText gives the vehicle as each row's search text, and bind
 * fills the three text views of a row.
 */
package com.taltator.flitrack.vts.adapters;

import android.app.Activity;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.StopReportItem;

import java.util.ArrayList;

/**
 * Stoppage summary rows: the vehicle, its company and type, and its distance, times, speeds,
 * alerts and stops; searched by vehicle number.
 */
public class StopReportAdapter extends FilterableListAdapter<StopReportItem> {

    public StopReportAdapter(Activity activity) {
        super(activity);
    }

    public void setData(ArrayList<StopReportItem> items) {
        setItems(items);
    }

    public void clearData() {
        clearItems();
    }

    @Override
    protected String getSearchText(StopReportItem item) {
        return item.getVehicle();
    }

    @Override
    protected void bind(StopReportItem item, TextView title, TextView subtitle, TextView details) {
        title.setText(item.getVehicle());
        // Company and type share one line. An empty one is dropped together with its separator,
        // and when both are empty the subtitle is hidden.
        RowText.show(subtitle, new RowText(context, " · ").add(item.getCompany()).add(item.getVehicleType()).toString());
        // Each non-empty value becomes its own "label: value" line. If only distance and total
        // stops are set, the block is two lines; with none set, the details view is hidden.
        RowText.show(details, new RowText(context, "\n")
                .add(R.string.row_distance, item.getRunDistance())
                .add(R.string.row_running_time, item.getRunTime())
                .add(R.string.row_idle_time, item.getIdleTime())
                .add(R.string.row_stop_time, item.getStopTime())
                .add(R.string.row_avg_speed, item.getAvgSpeed())
                .add(R.string.row_max_speed, item.getMaxSpeed())
                .add(R.string.row_alerts, item.getAlert())
                .add(R.string.row_total_stops, item.getTotalStop())
                .toString());
    }
}
