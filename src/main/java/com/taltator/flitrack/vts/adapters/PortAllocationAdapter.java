/*
 * Lists device ports, each with a spinner of allocation options, and keeps the choice in the
 * item's selectedPosition. onBindViewHolder gives the spinner that saved position, the holder's
 * listener writes new picks back into the item, and getSelectedCount and getPortAllocationData
 * read those positions to count and serialise the allocated ports. Position 0 of the options is
 * the unallocated choice and is skipped.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.PortAllocationItem;

import java.util.ArrayList;

/**
 * The ports of the picked device model, each with its category and a spinner of the allocations
 * it can take; option 0 ("select") leaves the port unallocated.
 */
public class PortAllocationAdapter extends RecyclerView.Adapter<PortAllocationAdapter.ViewHolder> {

    private final Context context;
    private final boolean readOnly;
    private ArrayList<PortAllocationItem> items = new ArrayList<>();

    /**
     * @param readOnly true shows the allocations without letting them change
     */
    public PortAllocationAdapter(Context context, boolean readOnly) {
        this.context = context;
        this.readOnly = readOnly;
    }

    /** Shows the given list itself, so clearing either clears both. */
    public void setItems(ArrayList<PortAllocationItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The number of ports given an allocation. */
    public int getSelectedCount() {
        // Counts positions above 0; e.g. saved positions 0, 2 and 1 give 2.
        int count = 0;
        for (PortAllocationItem item : items) {
            if (item.getSelectedPosition() > 0)
                count++;
        }
        return count;
    }

    /**
     * The allocated ports as a JSON array, e.g.
     * [{"MODELPORTSPECIFICATIONID":3,"PORTALLOCATIONID":12}]; "[]" when none is allocated.
     */
    public String getPortAllocationData() {
        JsonArray data = new JsonArray();
        for (PortAllocationItem item : items) {
            // Uses the same index into getOptions that the spinner shows, so the saved position
            // must lie within the item's options.
            if (item.getSelectedPosition() > 0) {
                JsonObject port = new JsonObject();
                port.addProperty("MODELPORTSPECIFICATIONID", item.getId());
                port.addProperty("PORTALLOCATIONID", item.getOptions().get(item.getSelectedPosition()).getId());
                data.add(port);
            }
        }
        return data.toString();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_port_allocation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PortAllocationItem item = items.get(position);
        holder.name.setText(item.getPortName());
        holder.category.setText(item.getPortCategory());
        // A fresh adapter per bind, so a recycled spinner does not carry the previous row's choice.
        SpinnerItemAdapter optionAdapter = new SpinnerItemAdapter(context);
        optionAdapter.setItems(item.getOptions());
        holder.options.setAdapter(optionAdapter);
        // false skips the selection animation; the spinner may still report the selection to
        // onItemSelected, which just writes the same position back.
        holder.options.setSelection(item.getSelectedPosition(), false);
        // Read-only rows disable only the spinner; their saved positions still count in
        // getSelectedCount and getPortAllocationData.
        holder.options.setEnabled(!readOnly);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener {

        final TextView name;
        final TextView category;
        final Spinner options;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_port_name);
            category = itemView.findViewById(R.id.tv_port_category);
            options = itemView.findViewById(R.id.sp_port_option);
            // One listener per holder, which finds its item through the holder's current adapter
            // position rather than a captured index, so a recycled holder writes to the row it now
            // shows.
            options.setOnItemSelectedListener(this);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Ignores callbacks arriving while the holder is not bound to a position, such as
            // during removal.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                items.get(getAdapterPosition()).setSelectedPosition(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
