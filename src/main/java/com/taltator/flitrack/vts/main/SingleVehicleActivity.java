/*
 * Shows one vehicle's live-tracking details as a padded TextView, built from the LiveTrackingItem
 * sent as the openTooltipModel extra. The lines are the LIVE_TRACKING string, the vehicle number,
 * its status, latitude and longitude, and the inserted time.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.LiveTrackingItem;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Single-vehicle screen: shows the vehicle handed by the vehicle status list under
 * "openTooltipModel" (number, status, position, last data time).
 */
public class SingleVehicleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.LIVE_TRACKING);
        // The extra must hold a LiveTrackingItem, because the cast fails for any other
        // serializable type.
        LiveTrackingItem item = (LiveTrackingItem) getIntent().getSerializableExtra("openTooltipModel");
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // Each value is placed on its own line by string concatenation, so a null field prints as
        // the text null. Latitude and longitude share one line, separated by a comma.
        textView.setText(getString(R.string.LIVE_TRACKING) + "\n" + item.getVehicleNumber() + "\n" + item.getVehiclestatus()
                + "\n" + item.getLat() + ", " + item.getLon() + "\n" + item.getInsertedTime());
        setContentView(textView);
    }
}
