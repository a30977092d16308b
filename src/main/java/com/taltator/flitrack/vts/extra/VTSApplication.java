/*
 * Application subclass that publishes itself as a static instance in onCreate, for helpers that
 * have no Context, and holds the chosen map provider.
 */
package com.taltator.flitrack.vts.extra;

import android.app.Application;

public class VTSApplication extends Application {

    public static VTSApplication instance;

    private MapProvider mapProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setMapProvider(MapProvider mapProvider) {
        this.mapProvider = mapProvider;
    }
}
