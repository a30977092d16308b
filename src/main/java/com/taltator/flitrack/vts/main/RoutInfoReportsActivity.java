/*
 * Picks one report fragment by the ScreenName extra and places it in a FrameLayout with the
 * frame_container id. It builds the fragment only on a first start, because after re-creation the
 * fragment manager brings the report back into the same container. A name it does not know leaves
 * the container empty under the reports title.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.fragments.DriverInfoFragment;
import com.taltator.flitrack.vts.reports.DashboardDetailFragment;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;
import com.taltator.flitrack.vts.reports.VehicleServiceInfo;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Shows the report named by the "ScreenName" extra (stoppageSummary, vehicleInfo, driverInfo,
 * playback) under the action bar, where the report sets its title and menu.
 */
public class RoutInfoReportsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reports);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.frame_container);
        setContentView(container);
        // After a re-creation the fragment manager restores the report itself.
        if (savedInstanceState != null) {
            return;
        }
        // The constant is placed first in each equals call, so a missing extra (null) falls
        // through every branch instead of throwing.
        String screenName = getIntent().getStringExtra("ScreenName");
        Fragment fragment = null;
        if ("stoppageSummary".equals(screenName)) {
            fragment = new StoppageSummaryReport();
        } else if ("vehicleInfo".equals(screenName)) {
            fragment = new VehicleServiceInfo();
        } else if ("driverInfo".equals(screenName)) {
            fragment = new DriverInfoFragment();
        } else if ("playback".equals(screenName)) {
            // The name playback opens DashboardDetailFragment.
            fragment = new DashboardDetailFragment();
        }
        // With no match there is nothing to commit, and the screen stays an empty frame.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }
}
