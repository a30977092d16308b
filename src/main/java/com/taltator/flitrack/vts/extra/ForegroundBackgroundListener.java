/*
 * Holds the activity it is made for, as a lifecycle observer that can be registered with that
 * activity's lifecycle.
 */
package com.taltator.flitrack.vts.extra;

import android.app.Activity;

import androidx.lifecycle.LifecycleObserver;

/**
 * Observes the lifecycle of the activity it is made for (MainActivity).
 */
public class ForegroundBackgroundListener implements LifecycleObserver {

    private final Activity activity;

    public ForegroundBackgroundListener(Activity activity) {
        this.activity = activity;
    }
}
