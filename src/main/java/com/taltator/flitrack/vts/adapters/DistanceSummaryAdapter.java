/*
 * Shows distance rows in a RecyclerView and narrows them by vehicle name through a Filter.
 * allItems is the full list and shownItems the one being displayed; setItems points both at the
 * caller's list, the filter replaces shownItems with a new list of matches taken from allItems,
 * and refreshList drops the filter. Matching reuses FilterableListAdapter.matching.
 */
package com.taltator.flitrack.vts.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.DistanceSummaryItem;

import java.util.ArrayList;

/**
 * Each vehicle with its type and distance; searched by vehicle number. The adapter shows the list
 * it was given, so the caller may clear that list and call refreshList.
 */
public class DistanceSummaryAdapter extends RecyclerView.Adapter<DistanceSummaryAdapter.ViewHolder> implements Filterable {

    private final FragmentActivity activity;
    private ArrayList<DistanceSummaryItem> allItems = new ArrayList<>();
    /**
     * Starts as the same empty list as allItems, so getItemCount is 0 before setItems.
     */
    private ArrayList<DistanceSummaryItem> shownItems = allItems;

    public DistanceSummaryAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<DistanceSummaryItem> items) {
        // Both fields point at the caller's list, discarding any filter in effect.
        allItems = items;
        shownItems = items;
        notifyDataSetChanged();
    }

    /** Shows the given list again as it now is, unfiltered. */
    public void refreshList() {
        shownItems = allItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DistanceSummaryItem item = shownItems.get(position);
        holder.title.setText(item.getVehicleName());
        RowText.show(holder.subtitle, item.getVehicleType());
        // The empty separator is enough because only one value is added; e.g. distance 12.4 with
        // unit "km" passes "12.4 km" to the row_distance label.
        RowText.show(holder.details, new RowText(activity, "")
                .add(R.string.row_distance, item.getDistance() + " " + item.getUnit()).toString());
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // performFiltering runs on the Filter's background thread, so it only builds a new
                // list of matches and leaves shownItems alone.
                ArrayList<DistanceSummaryItem> matches =
                        FilterableListAdapter.matching(allItems, constraint, DistanceSummaryItem::getVehicleName);
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults is called on the UI thread, so the displayed list is swapped and
                // redrawn only there.
                shownItems = (ArrayList<DistanceSummaryItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Static, as it holds only the three row views and needs nothing from the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView subtitle;
        final TextView details;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_row_title);
            subtitle = itemView.findViewById(R.id.tv_row_subtitle);
            details = itemView.findViewById(R.id.tv_row_details);
        }
    }
}
