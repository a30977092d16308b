/*
 * Base for ListView report rows: subclasses say what text to search and how to fill the title,
 * subtitle and details views, while the base keeps the lists, inflation and filtering. allItems
 * holds a copy of the rows given to setItems; shownItems is what getCount, getItem and getView
 * read. filter(String) and getFilter both run the static matching helper over allItems, which the
 * RecyclerView adapters in this package also call, and then swap shownItems.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taltator.finder.vts.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * A ListView adapter of report rows (a title, a subtitle and detail lines) that can be narrowed to
 * the rows whose search text contains a query, ignoring case: at once with filter(String), or in
 * the background with getFilter().
 */
public abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {

    protected final Context context;
    private ArrayList<T> allItems = new ArrayList<>();
    /**
     * Starts as the same list as allItems, so an unfiltered adapter needs no second list.
     */
    private ArrayList<T> shownItems = allItems;

    protected FilterableListAdapter(Context context) {
        this.context = context;
    }

    /** What the search looks in, e.g. the vehicle number. */
    protected abstract String getSearchText(T item);

    protected abstract void bind(T item, TextView title, TextView subtitle, TextView details);

    /** Shows a copy of the given rows, unfiltered. */
    public void setItems(ArrayList<T> items) {
        allItems = new ArrayList<>(items);
        shownItems = allItems;
        notifyDataSetChanged();
    }

    public void clearItems() {
        allItems = new ArrayList<>();
        shownItems = allItems;
        notifyDataSetChanged();
    }

    /**
     * Filters at once on the calling thread; the query must not be null, since matching calls
     * toString on it.
     */
    public void filter(String query) {
        shownItems = match(query);
        notifyDataSetChanged();
    }

    private ArrayList<T> match(CharSequence query) {
        return matching(allItems, query, this::getSearchText);
    }

    /** The items whose search text contains the query, ignoring case (also used by the list adapters). */
    static <E> ArrayList<E> matching(List<E> items, CharSequence query, Function<E, String> searchText) {
        // Both sides are lowered with Locale.ENGLISH so results do not depend on the device
        // language; e.g. query "ka" matches "MH12KA3" because "mh12ka3" contains "ka".
        String lowerQuery = query.toString().toLowerCase(Locale.ENGLISH);
        ArrayList<E> matches = new ArrayList<>();
        for (E item : items) {
            // searchText must return a non-null string for every item, or the loop throws.
            if (searchText.apply(item).toLowerCase(Locale.ENGLISH).contains(lowerQuery))
                matches.add(item);
        }
        return matches;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread; it only builds the match list and leaves
                // shownItems to publishResults on the UI thread.
                ArrayList<T> matches = match(constraint);
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownItems = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public T getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same row gets a different id once the filter changes;
        // BaseAdapter does not report stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the ListView hands one back; every row uses the same layout, so
        // any recycled row fits.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false);
        // bind must set every view it relies on, since a recycled row still holds the previous
        // row's text.
        bind(getItem(position), row.findViewById(R.id.tv_row_title), row.findViewById(R.id.tv_row_subtitle),
                row.findViewById(R.id.tv_row_details));
        return row;
    }
}
