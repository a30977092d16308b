/*
 * Lists the map types as checkable rows, each check mirroring the item's isDefaultMap. The adapter
 * does not change the default itself: a tap calls the listener with the position and item, and the
 * caller updates the items and notifies to move the check.
 */
package com.taltator.flitrack.vts.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.MapTypeBean;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The maps to choose from, the default one checked. A tap hands the row's position and map to the
 * listener, which decides the new default.
 */
public class MapTypeAdapter extends RecyclerView.Adapter<MapTypeAdapter.ViewHolder> {

    private ArrayList<MapTypeBean> items = new ArrayList<>();
    /**
     * A Kotlin function type so a Kotlin caller can pass a lambda; it must be set before the first
     * tap.
     */
    private Function2<Integer, MapTypeBean, Unit> onItemClickListener;

    public void setItems(ArrayList<MapTypeBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller can change defaults in place and then notify.
     */
    public List<MapTypeBean> getItems() {
        return items;
    }

    public void setOnItemClickListener(Function2<Integer, MapTypeBean, Unit> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root view must be a CheckedTextView, or this cast throws.
        return new ViewHolder((CheckedTextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_map_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MapTypeBean item = items.get(position);
        holder.name.setText(item.getMapName());
        // Set on every bind, so a recycled row drops the previous row's check.
        holder.name.setChecked(item.isDefaultMap());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final CheckedTextView name;

        ViewHolder(CheckedTextView itemView) {
            super(itemView);
            name = itemView;
            itemView.setOnClickListener(v -> {
                // The position is read at tap time, so it matches the row's current place in
                // items.
                int position = getAdapterPosition();
                onItemClickListener.invoke(position, items.get(position));
            });
        }
    }
}
