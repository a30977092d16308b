/*
 * Lists the two map libraries; AppUtils.applySettings picks one from the stored default map.
 */
package com.taltator.flitrack.vts.extra;

/** The map the map screens draw with: map id 1 is Google, any other OpenStreetMap. */
public enum MapProvider {
    MAP_PROVIDER_GOOGLE,
    MAP_PROVIDER_OSM
}
