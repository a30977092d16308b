/*
 * Shows a placeholder screen built in code, with no layout file: the title and a padded TextView
 * both show the ALERT string.
 */
package com.taltator.flitrack.vts.reports;

import android.os.Bundle;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Alert report screen.
 */
public class AlertReport extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ALERT);
        TextView textView = new TextView(this);
        // 16 dp in pixels: density 3.0 gives 48, and 1.33 gives 21 after the cast.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.ALERT);
        setContentView(textView);
    }
}
