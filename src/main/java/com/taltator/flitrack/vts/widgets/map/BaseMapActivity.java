/*
 * Subclasses call initMap() once their layout is set. It creates a PlainMapView, adds it so it
 * fills the container, and calls onMapReady() at once, so the map exists as soon as initMap()
 * returns. Every marker and camera helper goes through that one mapView field, so none of them may
 * run before initMap(). The toolbar helpers have an order too: setupToolbar() installs the action
 * bar that setupActionBar() then reads.
 */
package com.taltator.flitrack.vts.widgets.map;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.PlainMapView;
import com.google.android.gms.maps.model.LatLng;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import app.shared.base.core.ViewIds;

/**
 * A screen with a map: initMap() puts the map view into the container getMapViewId() and calls
 * onMapReady(); markers and the camera then go through this class.
 */
public abstract class BaseMapActivity extends BaseActivity {

    private final MarkerHelper markerHelper = new MarkerHelper();
    private PlainMapView mapView;

    protected abstract int getMapViewId();

    protected abstract void onMapReady();

    protected void initMap() {
        mapView = new PlainMapView(this);
        // The current content view must hold a ViewGroup with this id.
        ViewGroup container = findViewById(getMapViewId());
        container.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        onMapReady();
    }

    /** icon: a colour from getMarkerHelper(); anchorU/anchorV: the point of the icon placed on the position. */
    protected PlainMapView.Marker addMarker(String title, LatLng position, int icon, float anchorU, float anchorV, float rotation) {
        return mapView.addMarker(title, position, icon, anchorU, anchorV, rotation);
    }

    protected void removeMarker(Object marker) {
        // Takes Object and casts it, so anything other than a Marker returned by addMarker throws
        // ClassCastException here.
        mapView.removeMarker((PlainMapView.Marker) marker);
    }

    protected void moveCamera(LatLng target) {
        mapView.moveCamera(target);
    }

    protected MarkerHelper getMarkerHelper() {
        return markerHelper;
    }

    protected void setStatusBarColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // a string it cannot parse.
        getWindow().setStatusBarColor(Color.parseColor(color));
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    protected void setupActionBar() {
        // getSupportActionBar() gives no bar until setupToolbar(), or the theme, has installed
        // one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes this screen and returns to whatever started it.
        finish();
        return true;
    }

    protected void showRightIcon() {
        // The current layout must contain a view with this id.
        findViewById(ViewIds.ivToolbarRightIcon).setVisibility(View.VISIBLE);
    }
}
