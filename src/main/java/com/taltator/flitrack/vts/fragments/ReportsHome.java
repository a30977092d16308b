/*
 * Shows a menu of report cards and opens the matching report screen when one is tapped.
 * onCreateView hides each card the user lacks permission for by checking numeric screen codes in
 * AppConstants.screenInfo. ReportsHome_ViewBinding routes card clicks to onViewClicked. Four cards
 * open RoutInfoReportsActivity and differ only in the ScreenName extra, while distance summary and
 * alerts open their own activities.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.DistanceSummary;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

public class ReportsHome extends BaseFragment {
    Unbinder unbinder;
    CardView cvDistanceSummary;
    CardView cvStoppageSummary;
    CardView cvVehicleInfo;
    CardView cvDriverInfo;
    CardView cvAlertReport;
    CardView cvPlaybackReport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reports_home, container, false);

        unbinder = ButterKnife.bind(this, view);

        setToolbarTitle(getBaseActivity().getString(R.string.reports));

        /* Hiding Playback Report by default */
        cvPlaybackReport.setVisibility(View.GONE);

        /* Hide/Show Card based on Permission */
        updateCardVisibility();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    /**
     * Public and unannotated because the binding class calls it directly; the clicked card's id
     * selects the screen. With no connection, nothing is started.
     */
    public void onViewClicked(View view) {

        if (!isInternetAvailable()) {
            showNoInternet();
            return;
        }
        switch (view.getId()) {
            case R.id.cv_distance_summary:

                startActivity(new Intent(getBaseActivity(), DistanceSummary.class));

                break;
            case R.id.cv_stoppage_summary:

                startActivity(new Intent(getBaseActivity(), RoutInfoReportsActivity.class).putExtra("ScreenName", "stoppageSummary"));

                break;
            case R.id.cv_vehicle_info:

                startActivity(new Intent(getBaseActivity(), RoutInfoReportsActivity.class).putExtra("ScreenName", "vehicleInfo"));

                break;
            case R.id.cv_driver_info:

                startActivity(new Intent(getBaseActivity(), RoutInfoReportsActivity.class).putExtra("ScreenName", "driverInfo"));

                break;

            case R.id.cv_alert_report:

                startActivity(new Intent(getBaseActivity(), AlertReport.class));

                break;
            case R.id.cv_playback_report:

                startActivity(new Intent(getBaseActivity(), RoutInfoReportsActivity.class).putExtra("ScreenName", "playback"));

                break;
        }

    }


    /**
     * Only hides cards, except playback, which it only shows, so playback relies on being set to
     * GONE in onCreateView first. The vehicle-info and driver-info cards share one code and are
     * hidden or kept together. Calling this again never restores a hidden card.
     */
    public void updateCardVisibility() {

        if (!AppConstants.screenInfo.contains("1228")) {
            cvDistanceSummary.setVisibility(View.GONE);
        }

        if (!AppConstants.screenInfo.contains("1217")) {
            cvStoppageSummary.setVisibility(View.GONE);
        }
        // Either of the two codes is enough to show playback.
        if (AppConstants.screenInfo.contains("1475") ||
                AppConstants.screenInfo.contains("2032")) {
            cvPlaybackReport.setVisibility(View.VISIBLE);
        }

        if (!AppConstants.screenInfo.contains("1212")) {
            cvAlertReport.setVisibility(View.GONE);
        }
        if (!AppConstants.screenInfo.contains("1243")) {
            cvVehicleInfo.setVisibility(View.GONE);
            cvDriverInfo.setVisibility(View.GONE);
        }
    }
}
