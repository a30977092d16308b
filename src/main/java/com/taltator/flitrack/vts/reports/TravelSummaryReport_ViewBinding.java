/*
 * Butter Knife binding for TravelSummaryReport. The constructor finds the branch ListView and the
 * branch Button in the given view and stores them in the fragment's fields, and unbind sets those
 * fields back to null so the fragment no longer holds the views.
 */
package com.taltator.flitrack.vts.reports;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.finder.vts.R;

/**
 * Binds the branch list and the branch button of the filter panel (the @BindView fields).
 */
public class TravelSummaryReport_ViewBinding implements Unbinder {
    private TravelSummaryReport target;

    public TravelSummaryReport_ViewBinding(TravelSummaryReport target, View source) {
        this.target = target;

        // A required lookup: a missing id or a view of another type fails at once, and the message
        // names the field.
        target.lvBranch = Utils.findRequiredViewAsType(source, R.id.lv_branch, "field 'lvBranch'", ListView.class);
        target.btnBranch = Utils.findRequiredViewAsType(source, R.id.btn_branch, "field 'btnBranch'", Button.class);
    }

    @Override
    public void unbind() {
        TravelSummaryReport target = this.target;
        // The first unbind drops the target, so a second call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvBranch = null;
        target.btnBranch = null;
    }
}
