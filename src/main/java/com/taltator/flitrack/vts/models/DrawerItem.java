/*
 * Immutable label and icon pair for one row.
 */
package com.taltator.flitrack.vts.models;

/**
 * One drawer row: its label and icon.
 */
public class DrawerItem {

    private final String name;
    /**
     * An int resource id, resolved to a drawable by whoever draws the row.
     */
    private final int iconRes;

    public DrawerItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
