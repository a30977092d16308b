/*
 * Shows a message as a long-duration snackbar on the given view, exactly as AppUtils.showSnackbar
 * does.
 */
package com.taltator.flitrack.vts.extra;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class MessageHelper {

    public static void show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
