/*
 * Shows the support screen as a padded TextView holding the SUPPORT string, which is also the
 * activity title.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Support screen for type-2 users (opened from Settings).
 */
public class SupportContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.SUPPORT);
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // Converts 16 dp to pixels: density 2.0 gives 32 px, and the cast drops any fraction.
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.SUPPORT);
        setContentView(textView);
    }
}
