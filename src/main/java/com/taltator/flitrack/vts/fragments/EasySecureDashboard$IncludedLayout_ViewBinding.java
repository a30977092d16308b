/*
 * Fills an EasySecureDashboard.IncludedLayout holder with the tvData and iv2Circle views found
 * under a given source view, so one holder type can serve each panel that uses the same child ids.
 * unbind nulls both fields and its target, and a second call throws IllegalStateException.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

public class EasySecureDashboard$IncludedLayout_ViewBinding implements Unbinder {
  private EasySecureDashboard.IncludedLayout target;

  public EasySecureDashboard$IncludedLayout_ViewBinding(EasySecureDashboard.IncludedLayout target,
      View source) {
    this.target = target;

    target.tvData = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'tvData'", TextView.class);
    target.iv2Circle = Utils.findRequiredViewAsType(source, R.id.iv_2_circle, "field 'iv2Circle'", ImageView.class);
  }

  @Override
  public void unbind() {
    EasySecureDashboard.IncludedLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvData = null;
    target.iv2Circle = null;
  }
}
