/*
 * Shows the permissions screen as a padded TextView holding the title_permissions string, which is
 * also the activity title.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Permissions screen (opened from Settings).
 */
public class PermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_permissions);
        TextView textView = new TextView(this);
        // Converts 16 dp to pixels: density 1.5 gives 24 px, 3.0 gives 48, and the cast drops any
        // fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.title_permissions);
        setContentView(textView);
    }
}
