/*
 * Activity that sets its title and then shows one padded TextView. The text holds the title, the
 * vehicle number, and the from–to range, all read from the extras of the Intent that started it.
 */
package com.taltator.flitrack.vts.reports;

import android.os.Bundle;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Stop detail screen: shows the vehicle and date range handed by the stoppage summary.
 */
public class StopDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_stop_detail);
        TextView textView = new TextView(this);
        // At density 2.0, 16 dp becomes 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // The vehicle number is read under the literal key vehicleNumber and the dates under
        // AppConstants keys, so the sender must use exactly these keys.
        textView.setText(getString(R.string.title_stop_detail) + "\n" + getIntent().getStringExtra("vehicleNumber")
                + "\n" + getIntent().getStringExtra(AppConstants.FROM_DATE) + " - " + getIntent().getStringExtra(AppConstants.TO_DATE));
        setContentView(textView);
    }
}
