/*
 * Fills the shared report row for each vehicle: the number as title, status and type as subtitle,
 * and the detail lines from getDetails, which subclasses extend. The subtitle colour is picked
 * from the status text by statusColor.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.DashboardDetailItem;

/**
 * Vehicles with their number, status (in its colour), type and location; searched by number.
 */
public class DashboardDetailAdapter extends FilterableListAdapter<DashboardDetailItem> {

    public DashboardDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getSearchText(DashboardDetailItem item) {
        return item.getVehicleNumber();
    }

    @Override
    protected void bind(DashboardDetailItem item, TextView title, TextView subtitle, TextView details) {
        title.setText(item.getVehicleNumber());
        // Status and type share the subtitle, with " · " passed as the separator between them.
        RowText.show(subtitle, new RowText(context, " · ").add(item.getVehicleStatus()).add(item.getVehicleType()).toString());
        // The colour is set on every bind, so a recycled row always takes the current vehicle's
        // colour.
        subtitle.setTextColor(ContextCompat.getColor(context, statusColor(item.getVehicleStatus())));
        RowText.show(details, getDetails(item).toString());
    }

    /** The lines under the status: here the location only. */
    protected RowText getDetails(DashboardDetailItem item) {
        // Returns a builder rather than a string so subclasses can append further lines before it
        // is rendered.
        return new RowText(context, "\n").add(item.getLocation());
    }

    /**
     * Checks substrings in a fixed order and the first hit wins, and the match is case-sensitive:
     * "NODATA" gives cNoData, while "running" in lower case or a status such as "UNKNOWN" falls
     * through to black.
     */
    private static int statusColor(String status) {
        if (status.contains("NODATA"))
            return R.color.cNoData;
        if (status.contains("INACTIVE"))
            return R.color.cInActive;
        if (status.contains("IDLE"))
            return R.color.cIdle;
        if (status.contains("STOP"))
            return R.color.cStop;
        if (status.contains("RUNNING"))
            return R.color.cMoving;
        return R.color.black;
    }
}
