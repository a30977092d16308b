/*
 * Shows a playback screen as a padded TextView with three lines: the playback string, the
 * vehicleId extra and the vehicletype extra.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Playback screen: shows the vehicle handed by the playback picker.
 */
public class PlayBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.playback);
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // A missing vehicleId shows as 0, and a missing vehicletype string is printed as the text
        // null by the concatenation.
        textView.setText(getString(R.string.playback) + "\n" + getIntent().getIntExtra("vehicleId", 0)
                + "\n" + getIntent().getStringExtra("vehicletype"));
        setContentView(textView);
    }
}
