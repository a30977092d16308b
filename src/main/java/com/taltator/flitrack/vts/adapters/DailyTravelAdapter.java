/*
 * Fills the shared report row of FilterableListAdapter for daily travel items, setting the title
 * and, when enabled, the subtitle.
 */
package com.taltator.flitrack.vts.adapters;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.taltator.flitrack.vts.models.DailyTravelItem;

/**
 * Vehicles by number, with their type when showType is set; searched by number.
 */
public class DailyTravelAdapter extends FilterableListAdapter<DailyTravelItem> {

    /**
     * Fixed at construction; when false the subtitle receives an empty string instead of the
     * vehicle type.
     */
    private final boolean showType;

    public DailyTravelAdapter(FragmentActivity activity, boolean showType) {
        super(activity);
        this.showType = showType;
    }

    @Override
    protected String getSearchText(DailyTravelItem item) {
        return item.getVehicleNumber();
    }

    @Override
    protected void bind(DailyTravelItem item, TextView title, TextView subtitle, TextView details) {
        title.setText(item.getVehicleNumber());
        RowText.show(subtitle, showType ? item.getVehicleType() : "");
    }
}
