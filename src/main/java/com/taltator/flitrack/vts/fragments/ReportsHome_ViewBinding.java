/*
 * Binds ReportsHome's six card fields to the inflated layout and wires each card's click through a
 * debouncing listener. For each card, the constructor finds the required view, casts it to
 * CardView for the fragment's field, keeps the plain view in a private field and sets the
 * listener. unbind reverses this: it nulls the fragment's fields, then removes each listener and
 * drops the stored view. The fragment calls unbind from onDestroyView.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

/**
 * Binds the report cards and routes every card click to onViewClicked. The views are kept so unbind
 * can take the listeners off again.
 */
public class ReportsHome_ViewBinding implements Unbinder {
    /**
     * Null after unbind; unbind checks it to reject a second call.
     */
    private ReportsHome target;

    /**
     * Each is assigned in the constructor before its listener is set, so unbind can dereference
     * all six.
     */
    private View distanceSummaryView;
    private View stoppageSummaryView;
    private View vehicleInfoView;
    private View driverInfoView;
    private View alertReportView;
    private View playbackReportView;

    /**
     * findRequiredView throws when an id is absent, and castView throws when the view is not a
     * CardView; the message names the field and the method. All six ids must exist in the
     * reports_home layout.
     */
    public ReportsHome_ViewBinding(ReportsHome target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.cv_distance_summary, "field 'cvDistanceSummary' and method 'onViewClicked'");
        target.cvDistanceSummary = Utils.castView(view, R.id.cv_distance_summary, "field 'cvDistanceSummary'", CardView.class);
        distanceSummaryView = view;
        // DebouncingOnClickListener drops further clicks until the current one has been handled on
        // the main thread, so a quick double tap starts one activity rather than two. doClick
        // passes the card itself, and the fragment's switch reads its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_stoppage_summary, "field 'cvStoppageSummary' and method 'onViewClicked'");
        target.cvStoppageSummary = Utils.castView(view, R.id.cv_stoppage_summary, "field 'cvStoppageSummary'", CardView.class);
        stoppageSummaryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_vehicle_info, "field 'cvVehicleInfo' and method 'onViewClicked'");
        target.cvVehicleInfo = Utils.castView(view, R.id.cv_vehicle_info, "field 'cvVehicleInfo'", CardView.class);
        vehicleInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_driver_info, "field 'cvDriverInfo' and method 'onViewClicked'");
        target.cvDriverInfo = Utils.castView(view, R.id.cv_driver_info, "field 'cvDriverInfo'", CardView.class);
        driverInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_alert_report, "field 'cvAlertReport' and method 'onViewClicked'");
        target.cvAlertReport = Utils.castView(view, R.id.cv_alert_report, "field 'cvAlertReport'", CardView.class);
        alertReportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_playback_report, "field 'cvPlaybackReport' and method 'onViewClicked'");
        target.cvPlaybackReport = Utils.castView(view, R.id.cv_playback_report, "field 'cvPlaybackReport'", CardView.class);
        playbackReportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ReportsHome target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a later unbind call throws.
        this.target = null;

        target.cvDistanceSummary = null;
        target.cvStoppageSummary = null;
        target.cvVehicleInfo = null;
        target.cvDriverInfo = null;
        target.cvAlertReport = null;
        target.cvPlaybackReport = null;

        // Listeners are removed so the views no longer refer to this binding or the fragment; then
        // the view references are dropped.
        distanceSummaryView.setOnClickListener(null);
        distanceSummaryView = null;
        stoppageSummaryView.setOnClickListener(null);
        stoppageSummaryView = null;
        vehicleInfoView.setOnClickListener(null);
        vehicleInfoView = null;
        driverInfoView.setOnClickListener(null);
        driverInfoView = null;
        alertReportView.setOnClickListener(null);
        alertReportView = null;
        playbackReportView.setOnClickListener(null);
        playbackReportView = null;
    }
}
