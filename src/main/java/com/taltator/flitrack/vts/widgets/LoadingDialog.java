/*
 * Builds a dialog whose whole content view is one indeterminate ProgressBar, styled by the theme
 * resource the caller passes in.
 */
package com.taltator.flitrack.vts.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog that shows only a spinner while a report loads.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
    }
}
