/*
 * Immutable pair of an int id and a display name, both fixed at construction.
 */
package com.taltator.flitrack.vts.models;

/**
 * An id and a name, as listed by the add-device spinners and suggestions.
 */
public class AddDeviceSpinnerItem {

    private final int id;
    private final String name;

    public AddDeviceSpinnerItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The id tells apart items that share a name, since toString exposes only the name.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Suggestions are shown, filtered and completed by name.
     */
    @Override
    public String toString() {
        return name;
    }
}
