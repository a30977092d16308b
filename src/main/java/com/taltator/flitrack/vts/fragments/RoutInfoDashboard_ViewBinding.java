/*
 * Connects views in the dashboard layout to RoutInfoDashboard's fields and click handlers, in
 * ButterKnife's generated-binding form. The constructor looks up each required view, which fails
 * with an exception naming the field if it is absent or of the wrong type, and stores it on the
 * target. The five cards get debouncing listeners: the alert card calls onCLickAlert and the other
 * four call onViewClicked. The clickable views are also kept here so unbind can detach their
 * listeners after nulling the target's fields. Unbind may run only once.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;
import com.taltator.finder.vts.R;

/**
 * Binds the views and click handlers of route_info_dashboard.xml to {@link RoutInfoDashboard}.
 */
public class RoutInfoDashboard_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private RoutInfoDashboard target;

    /**
     * These views are kept only so unbind can remove their click listeners.
     */
    private View viewRunning;
    private View viewStop;
    private View viewIdle;
    private View viewNoData;
    private View viewAlert;
    private View viewTotal;

    public RoutInfoDashboard_ViewBinding(final RoutInfoDashboard target, View source) {
        this.target = target;

        View view;
        target.pieChart = Utils.findRequiredViewAsType(source, R.id.pie_chart, "field 'pieChart'", PieChart.class);
        target.tvAlert = Utils.findRequiredViewAsType(source, R.id.tv_alert, "field 'tvAlert'", TextView.class);
        target.tvRunning = Utils.findRequiredViewAsType(source, R.id.tv_running, "field 'tvRunning'", TextView.class);
        // The description names both the field and the method so that an error for a missing view
        // identifies both.
        view = Utils.findRequiredView(source, R.id.vg_running, "field 'vgRunning' and method 'onViewClicked'");
        target.vgRunning = Utils.castView(view, R.id.vg_running, "field 'vgRunning'", ViewGroup.class);
        this.viewRunning = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before the previous one has
        // been handled, so a double tap does not navigate twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvStop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tvStop'", TextView.class);
        view = Utils.findRequiredView(source, R.id.vg_stop, "field 'vgStop' and method 'onViewClicked'");
        target.vgStop = Utils.castView(view, R.id.vg_stop, "field 'vgStop'", ViewGroup.class);
        this.viewStop = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvIdle = Utils.findRequiredViewAsType(source, R.id.tv_idle, "field 'tvIdle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.vg_idle, "field 'vgIdle' and method 'onViewClicked'");
        target.vgIdle = Utils.castView(view, R.id.vg_idle, "field 'vgIdle'", ViewGroup.class);
        this.viewIdle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
        // The alert card is routed to onCLickAlert, not onViewClicked, so it opens AlertReport
        // instead of the vehicle status screen.
        view = Utils.findRequiredView(source, R.id.vg_alert, "field 'vgAlert' and method 'onCLickAlert'");
        target.vgAlert = Utils.castView(view, R.id.vg_alert, "field 'vgAlert'", ViewGroup.class);
        this.viewAlert = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCLickAlert(v);
            }
        });
        // The no-data card shares onViewClicked with the other status cards, which tells it apart
        // by view id.
        view = Utils.findRequiredView(source, R.id.vg_no_data, "field 'vgNoData' and method 'onViewClicked'");
        target.vgNoData = Utils.castView(view, R.id.vg_no_data, "field 'vgNoData'", ViewGroup.class);
        this.viewNoData = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.vg_total, "field 'vgTotal' and method 'onViewClicked'");
        target.vgTotal = Utils.castView(view, R.id.vg_total, "field 'vgTotal'", ViewGroup.class);
        this.viewTotal = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // onCreateView attaches its refresh listener to swipeRefresh once this constructor has
        // returned.
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        RoutInfoDashboard target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the target's fields drops references to the destroyed view hierarchy.
        target.pieChart = null;
        target.tvAlert = null;
        target.tvRunning = null;
        target.vgRunning = null;
        target.tvStop = null;
        target.vgStop = null;
        target.tvIdle = null;
        target.vgIdle = null;
        target.tvNoData = null;
        target.tvTotal = null;
        target.vgAlert = null;
        target.vgNoData = null;
        target.vgTotal = null;
        target.swipeRefresh = null;

        // Removing the listeners stops detached views from calling back into the fragment.
        this.viewRunning.setOnClickListener(null);
        this.viewRunning = null;
        this.viewStop.setOnClickListener(null);
        this.viewStop = null;
        this.viewIdle.setOnClickListener(null);
        this.viewIdle = null;
        this.viewAlert.setOnClickListener(null);
        this.viewAlert = null;
        this.viewNoData.setOnClickListener(null);
        this.viewNoData = null;
        this.viewTotal.setOnClickListener(null);
        this.viewTotal = null;
    }
}
