/*
 * Holds device model items for a dropdown using the platform one-line row, leaving matching to
 * ArrayAdapter's own filter.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;

import java.util.ArrayList;

/**
 * Device model suggestions for an AutoCompleteTextView, matched on the start of a word of the name.
 */
public class DeviceModelAdapter extends ArrayAdapter<AddDeviceSpinnerItem> {

    public DeviceModelAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    public void setItems(ArrayList<AddDeviceSpinnerItem> items) {
        clear();
        addAll(items);
    }

    /**
     * Only empties the adapter; the dropdown updates through ArrayAdapter's change notification.
     */
    public void clearItems() {
        clear();
    }
}
