/*
 * Deserialized map option; only defaultMap can change after loading.
 */
package com.taltator.flitrack.vts.models;

/** A map the user can choose (login reply "maps"); map id 1 is Google, any other OSM. */
public class MapTypeBean {

    private int mapId;
    private String mapName;
    private boolean defaultMap;

    public int getMapId() {
        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public boolean isDefaultMap() {
        return defaultMap;
    }

    /**
     * Setting true here does not clear the flag on other entries; the caller must do that.
     */
    public void setDefaultMap(boolean defaultMap) {
        this.defaultMap = defaultMap;
    }
}
