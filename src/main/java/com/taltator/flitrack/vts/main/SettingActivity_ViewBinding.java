/*
 * Assigns to SettingActivity the setting rows, the divider lines, the change-password view and the
 * version text, all looked up in source, and nulls them in unbind. Rows are bound as
 * RelativeLayout and the version text as TextView. The lines and viewChangePwd are bound as plain
 * View with no type check. No listeners are set, so unbind has only fields to clear, and it may
 * run once.
 */
package com.taltator.flitrack.vts.main;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

/**
 * Binds the setting rows and divider lines that SettingActivity does not look up itself.
 */
public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.panelPermission = Utils.findRequiredViewAsType(source, R.id.panelPermission, "field 'panelPermission'", RelativeLayout.class);
        target.panelSupportContact = Utils.findRequiredViewAsType(source, R.id.panelSupportContact, "field 'panelSupportContact'", RelativeLayout.class);
        // tvStartUp is bound as a RelativeLayout, so the cast fails if that id names a TextView in
        // the layout.
        target.tvStartUp = Utils.findRequiredViewAsType(source, R.id.tvStartUp, "field 'tvStartUp'", RelativeLayout.class);
        target.panelParking = Utils.findRequiredViewAsType(source, R.id.panel_parking, "field 'panelParking'", RelativeLayout.class);
        // findRequiredView checks only that the id exists, because these fields need nothing
        // beyond View.
        target.linePermission = Utils.findRequiredView(source, R.id.line_permission, "field 'linePermission'");
        target.lineSupportContact = Utils.findRequiredView(source, R.id.line_support_contact, "field 'lineSupportContact'");
        target.lineStartUp = Utils.findRequiredView(source, R.id.line_start_up, "field 'lineStartUp'");
        target.viewChangePwd = Utils.findRequiredView(source, R.id.view_change_pwd, "field 'viewChangePwd'");
        target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second unbind throws, because the first one already cleared this.target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling releases the views held by the activity, and any later use of these fields fails
        // with a NullPointerException.
        target.panelPermission = null;
        target.panelSupportContact = null;
        target.tvStartUp = null;
        target.panelParking = null;
        target.linePermission = null;
        target.lineSupportContact = null;
        target.lineStartUp = null;
        target.viewChangePwd = null;
        target.tvAppVersion = null;
    }
}
