/*
 * Binds IndianDashboard.vgDashboard to the vg_dashboard view inside the inflated root and clears
 * it on unbind, after which the binding cannot be reused.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

public class IndianDashboard_ViewBinding implements Unbinder {
  private IndianDashboard target;

  public IndianDashboard_ViewBinding(IndianDashboard target, View source) {
    this.target = target;

    // Throws if vg_dashboard is missing or is not a ViewGroup; the quoted field name is used only
    // in that error message.
    target.vgDashboard = Utils.findRequiredViewAsType(source, R.id.vg_dashboard, "field 'vgDashboard'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    IndianDashboard target = this.target;
    // A second unbind finds target already nulled and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vgDashboard = null;
  }
}
