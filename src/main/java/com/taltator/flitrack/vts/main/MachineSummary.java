/*
 * Shows the machine summary screen as a padded TextView holding the MACHINE_SUMMARY string, which
 * is also the activity title.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Machine summary screen.
 */
public class MachineSummary extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.MACHINE_SUMMARY);
        TextView textView = new TextView(this);
        // Converts 16 dp to pixels: density 2.0 gives 32 px, and the cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.MACHINE_SUMMARY);
        setContentView(textView);
    }
}
