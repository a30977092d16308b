/*
 * Holds remembered accounts for a dropdown, using the platform's one-line dropdown row;
 * ArrayAdapter renders each item with its toString.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.taltator.flitrack.vts.models.AutoCorrectItem;

import java.util.ArrayList;

/**
 * Remembered accounts for the user name field, matched on the start of the user name.
 */
public class AutoCorrectAdapter extends ArrayAdapter<AutoCorrectItem> {

    public AutoCorrectAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    /**
     * Replaces the whole content; clear and addAll each notify the attached view.
     */
    public void setItems(ArrayList<AutoCorrectItem> items) {
        clear();
        addAll(items);
    }
}
