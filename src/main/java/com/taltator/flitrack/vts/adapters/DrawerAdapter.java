/*
 * Lists drawer entries in a RecyclerView, each bound to an icon and a name from item_drawer. Taps
 * go through the view holder to the listener as an adapter position, which callers can turn back
 * into a label with getItemName.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.DrawerItem;

import java.util.ArrayList;

/**
 * The drawer's rows, each an icon and a label; a tap reports the row's position.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    /**
     * Receives the row's adapter position, not the item, so the receiver looks the entry up
     * itself, e.g. with getItemName.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private ArrayList<DrawerItem> items = new ArrayList<>();

    /**
     * userName is the signed-in user; the rows do not show it (the drawer's logout label does).
     */
    public DrawerAdapter(String userName, Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<DrawerItem> items) {
        // The given list itself is kept and the whole list redrawn.
        this.items = items;
        notifyDataSetChanged();
    }

    public String getItemName(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return items.get(position).getName();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DrawerItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.name.setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static so the click handler can reach the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_drawer_icon);
            name = itemView.findViewById(R.id.tv_drawer_name);
            // Reads the adapter position at tap time, so it follows rows that have moved; while a
            // row is being removed it can be RecyclerView.NO_POSITION.
            itemView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
        }
    }
}
