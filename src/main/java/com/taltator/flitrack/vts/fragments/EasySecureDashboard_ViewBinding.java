/*
 * Butter Knife binding for EasySecureDashboard. The constructor looks up each view by id in source
 * and stores it in the fragment's fields, and unbind sets the same fields back to null so the
 * fragment no longer holds that view hierarchy. Both lists must name the same fields, and each
 * binding object can be unbound only once.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

/**
 * Binds the hands, the total and alert views, the five status panels and the swipe layout of the
 * easy-secure dashboard; each panel's own views are bound by IncludedLayout's binding.
 */
public class EasySecureDashboard_ViewBinding implements Unbinder {
    /**
     * Kept until unbind, which clears it and then uses its null value to detect a second call.
     */
    private EasySecureDashboard target;

    public EasySecureDashboard_ViewBinding(EasySecureDashboard target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing from source or the view is not of
        // the given class, putting the quoted field description in the message; the hand images
        // must be AppCompatImageView.
        target.ivHandStop = Utils.findRequiredViewAsType(source, R.id.iv_hand_stop, "field 'ivHandStop'", AppCompatImageView.class);
        target.ivHandInactive = Utils.findRequiredViewAsType(source, R.id.iv_hand_inactive, "field 'ivHandInactive'", AppCompatImageView.class);
        target.ivHandNoData = Utils.findRequiredViewAsType(source, R.id.iv_hand_no_data, "field 'ivHandNoData'", AppCompatImageView.class);
        target.ivHandIdle = Utils.findRequiredViewAsType(source, R.id.iv_hand_idle, "field 'ivHandIdle'", AppCompatImageView.class);
        target.ivTotal = Utils.findRequiredViewAsType(source, R.id.iv_total, "field 'ivTotal'", AppCompatImageView.class);
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
        // The panels are bound as plain Views with no type check, since only findRequiredView is
        // used for them.
        target.panelRunning = Utils.findRequiredView(source, R.id.panel_running, "field 'panelRunning'");
        target.panelMain = Utils.findRequiredView(source, R.id.panel_main, "field 'panelMain'");
        target.panelStop = Utils.findRequiredView(source, R.id.panel_stop, "field 'panelStop'");
        target.panelInactive = Utils.findRequiredView(source, R.id.panel_inactive, "field 'panelInactive'");
        target.panelNoData = Utils.findRequiredView(source, R.id.panel_no_data, "field 'panelNoData'");
        target.panelIdle = Utils.findRequiredView(source, R.id.panel_idle, "field 'panelIdle'");
        target.ivAlert = Utils.findRequiredViewAsType(source, R.id.iv_alert, "field 'ivAlert'", ImageView.class);
        target.tvAlertCount = Utils.findRequiredViewAsType(source, R.id.tv_alert_count, "field 'tvAlertCount'", TextView.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        EasySecureDashboard target = this.target;
        // A second unbind fails here instead of silently nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared in the same order they were bound; a field bound in the constructor
        // but left out here would keep its view after unbind.
        target.ivHandStop = null;
        target.ivHandInactive = null;
        target.ivHandNoData = null;
        target.ivHandIdle = null;
        target.ivTotal = null;
        target.tvTotal = null;
        target.panelRunning = null;
        target.panelMain = null;
        target.panelStop = null;
        target.panelInactive = null;
        target.panelNoData = null;
        target.panelIdle = null;
        target.ivAlert = null;
        target.tvAlertCount = null;
        target.swipeRefresh = null;
    }
}
