/*
 * Builds a text-only screen from the launching Intent: the title string, then the "vehicleNo"
 * extra on the next line.
 */
package com.taltator.flitrack.vts.reports;

import android.os.Bundle;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Daily travel detail screen: shows the vehicle handed by the daily travel picker.
 */
public class DailyTravelDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.DAILY_TRAVEL_DETAIL);
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // getStringExtra returns null when the extra is missing, and concatenation then shows the
        // text "null" on the second line.
        textView.setText(getString(R.string.DAILY_TRAVEL_DETAIL) + "\n" + getIntent().getStringExtra("vehicleNo"));
        setContentView(textView);
    }
}
