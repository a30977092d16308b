/*
 * Shows the privacy policy screen as a padded TextView: the URL in AppConstants.privacyPolicyUrl
 * if one is set, otherwise the PRIVACY_POLICY string.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Privacy policy screen: shows the policy URL stored at login, else the title.
 */
public class PrivacyPolicy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.PRIVACY_POLICY);
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        String url = AppConstants.privacyPolicyUrl;
        // Null and empty both count as unset. The URL is shown as plain text and is not opened.
        textView.setText(url != null && !url.isEmpty() ? url : getString(R.string.PRIVACY_POLICY));
        setContentView(textView);
    }
}
