/*
 * Links DistanceFragment's recyclerView, tvNoData and progressBar fields to views found by id in
 * the inflated layout. The constructor fails if an id is missing or has the wrong view type.
 * unbind nulls those fields and works once; a second call throws IllegalStateException.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

public class DistanceFragment_ViewBinding implements Unbinder {
  private DistanceFragment target;

  public DistanceFragment_ViewBinding(DistanceFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DistanceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvNoData = null;
    target.progressBar = null;
  }
}
