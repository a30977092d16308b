/*
 * Shows drivers in a RecyclerView and narrows them by driver name through a background Filter.
 * allDrivers holds a copy of the last setData list and shownDrivers the rows on screen; setData
 * and clearData point both at one list, and the filter replaces shownDrivers with matches. A tap
 * resolves the driver from shownDrivers, so it names the filtered row the user sees.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.models.DriverBean;

import java.util.ArrayList;

/**
 * Drivers with their contact number, licence and vehicle; searched by driver name. Tapping a
 * driver hands it to the listener.
 */
public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.ViewHolder> implements Filterable {

    public interface DriverSelectListener {
        void onDriverSelected(DriverBean driver);
    }

    private final Context context;
    private final DriverSelectListener listener;
    private ArrayList<DriverBean> allDrivers = new ArrayList<>();
    private ArrayList<DriverBean> shownDrivers = allDrivers;

    public DriverAdapter(Context context, DriverSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(ArrayList<DriverBean> drivers) {
        // Copying means later changes to the caller's list do not show until setData is called
        // again.
        allDrivers = new ArrayList<>(drivers);
        shownDrivers = allDrivers;
        notifyDataSetChanged();
    }

    public void clearData() {
        // Points both fields at one new empty list, so getItemCount becomes 0 and any earlier
        // filter result is dropped.
        allDrivers = new ArrayList<>();
        shownDrivers = allDrivers;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DriverBean driver = shownDrivers.get(position);
        holder.title.setText(driver.getDriverName());
        RowText.show(holder.subtitle, driver.getContactNo1());
        // Licence and vehicle go on separate lines, each with its row_licence or row_vehicle
        // label.
        RowText.show(holder.details, new RowText(context, "\n")
                .add(R.string.row_licence, driver.getLicenseNo())
                .add(R.string.row_vehicle, driver.getVehicleNumber())
                .toString());
    }

    @Override
    public int getItemCount() {
        return shownDrivers.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matches a case-insensitive substring of the driver name, so "ab" finds both
                // "Abc" and "xAB".
                ArrayList<DriverBean> matches =
                        FilterableListAdapter.matching(allDrivers, constraint, DriverBean::getDriverName);
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swapped on the UI thread; the click handler reads this same list, so tapped
                // positions line up with the filtered rows.
                shownDrivers = (ArrayList<DriverBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView subtitle;
        final TextView details;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_row_title);
            subtitle = itemView.findViewById(R.id.tv_row_subtitle);
            details = itemView.findViewById(R.id.tv_row_details);
            // Looks the driver up at tap time from the list now shown, so after filtering it hands
            // over the row that was actually tapped.
            itemView.setOnClickListener(v -> listener.onDriverSelected(shownDrivers.get(getAdapterPosition())));
        }
    }
}
