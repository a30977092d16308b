/*
 * Backs a spinner with a list of named entries, drawing each one as a platform spinner text row.
 * The list is the caller's own object, held by reference, so the clear, reset and remove methods
 * shrink that same list. Every change ends with notifyDataSetChanged so the spinner redraws.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;

import java.util.ArrayList;

/**
 * A spinner of named entries. Lists start with placeholders of id 0 ("select", and for some lists
 * "add new") followed by the entries loaded from the server.
 */
public class SpinnerItemAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<AddDeviceSpinnerItem> items = new ArrayList<>();

    public SpinnerItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<AddDeviceSpinnerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<AddDeviceSpinnerItem> getItems() {
        return items;
    }

    /**
     * Drops the loaded entries and keeps the leading placeholders, so "select" (and "add new")
     * can still be chosen.
     */
    public void clearItems() {
        int placeholders = 0;
        // Counts the run of id-0 entries at the front. For [select(0), add new(0), A(5), B(8)] it
        // stops at 2, so only A and B are cleared. An id-0 entry after a loaded one is not counted
        // and is cleared along with it. An empty list leaves 0, and nothing happens.
        while (placeholders < items.size() && items.get(placeholders).getId() == 0)
            placeholders++;
        items.subList(placeholders, items.size()).clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps only the first entry, the "select" placeholder.
     */
    public void resetItems() {
        // Index 0 is kept whatever its id, so this depends on the list starting with the
        // placeholder; an empty or one-entry list is left as it is.
        if (items.size() > 1)
            items.subList(1, items.size()).clear();
        notifyDataSetChanged();
    }

    /**
     * Removes every entry.
     */
    public void removeItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AddDeviceSpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the entry's id; read the entry's id through
        // getItem(position).getId().
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // Both platform layouts have a TextView root, so a recycled view can be cast and reused
        // directly.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(getItem(position).getName());
        return view;
    }
}
