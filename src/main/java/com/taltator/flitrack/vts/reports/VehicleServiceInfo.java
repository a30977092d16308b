/*
 * Fetches the user's vehicles with getVehicleList and shows them in a RecyclerView through
 * VehicleAdapter, which keeps the full reply and a filtered copy. The first load asks with type
 * Open and a pull-to-refresh asks with type Reset. Each load empties the search box and the list,
 * then shows the progress bar until the reply arrives. Search text changes reach onSearch, which
 * narrows the shown rows and switches between the list and the no-match text. The views must stay
 * bound from onCreateView until onDestroyView, which cancels the pending call before unbinding.
 */
package com.taltator.flitrack.vts.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.models.DashboardResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user's vehicles (number and type) with a search box that filters by number,
 * pull-to-refresh, a progress bar while loading and a no-data / no-match text. Views are bound by
 * VehicleServiceInfo_ViewBinding.
 */
public class VehicleServiceInfo extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    ProgressBar progressBar;
    EditText edSearch;
    TextView tvNoData;
    RecyclerView rvView;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    private Unbinder unbinder;
    private VehicleAdapter adapter;
    /**
     * The most recent list call; onDestroyView cancels it so its callbacks do not touch views that
     * are gone.
     */
    private Call<DashboardResponse> request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_service_info, container, false);
        // Binding comes first, because every following step uses the bound views.
        unbinder = ButterKnife.bind(this, view);
        setToolbarTitle(getString(R.string.title_vehicle_info));
        adapter = new VehicleAdapter();
        rvView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        rvView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        // The adapter and layout manager must be set before the load, so that the reply has an
        // adapter to fill.
        loadVehicles("Open");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) request.cancel();
        // Cancel comes before unbind, so a reply that is still pending does not reach the views
        // after they are cleared.
        unbinder.unbind();
    }

    @Override
    public void onRefresh() {
        // The progress bar shows the load, so the swipe spinner stops at once.
        swipeRefresh.setRefreshing(false);
        loadVehicles("Reset");
    }

    /**
     * Called by the binding on every change of the search text.
     */
    void onSearch(CharSequence text) {
        // Filtering first makes getItemCount count the matches for the new text.
        adapter.filter(text.toString());
        // An empty query shows every row, so the no-match text appears only when some text matches
        // nothing.
        if (adapter.getItemCount() == 0 && text.length() > 0) {
            String noMatch = getString(R.string.no_match_found_for) + " ";
            // The highlight runs from the end of the prefix to the end of the query. For example,
            // with a 19-character prefix and the query ab, characters 19 to 21 are highlighted.
            AppUtils.highlightText(noMatch + text, noMatch.length(), noMatch.length() + text.length(), tvNoData);
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the vehicle list with the same call as the daily travel picker; type is "Open" on the
     * first load and "Reset" on refresh.
     */
    private void loadVehicles(String type) {
        // Offline, the current list and search are left as they are and only a message is shown.
        if (!isInternetAvailable()) {
            showNoInternet();
            return;
        }
        // Everything is cleared before the call, so rows from an earlier load or search never mix
        // with the new reply.
        edSearch.setText(null);
        adapter.setItems(new ArrayList<>());
        tvNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The user and project ids come from the session; the request is kept so onDestroyView can
        // cancel it.
        request = getApiService().getVehicleList("getVehicleList", getSession().getUserId(), type, "1279", "Overview", 0, getSession().getProjectId());
        request.enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                // Hidden on every reply, whether or not it succeeded.
                progressBar.setVisibility(View.GONE);
                DashboardResponse dashboardResponse = response.body();
                // Only a body whose status equals SUCCESS fills the list; an empty body, another
                // status or an HTTP error gives the server message.
                if (dashboardResponse != null && "SUCCESS".equals(dashboardResponse.status)) {
                    adapter.setItems(dashboardResponse.data);
                    // A successful reply with no rows shows the no-data text in place of an empty
                    // list.
                    if (adapter.getItemCount() == 0) {
                        tvNoData.setText(getString(R.string.no_data));
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    showMessage(getString(R.string.oops_something_wrong_server));
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                // A call cancelled in onDestroyView finds no views left to update.
                if (!call.isCanceled()) {
                    progressBar.setVisibility(View.GONE);
                    showMessage(getString(R.string.oops_something_wrong_server));
                }
            }
        });
    }

    /**
     * Rows of the getVehicleList reply (keys VEHICLENO, VEHICLETYPE), filtered by vehicle number.
     */
    static class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.Holder> {

        /**
         * Every row of the last reply, in server order.
         */
        private final List<JsonObject> items = new ArrayList<>();
        /**
         * The rows that match the current query; positions and the item count are read from this
         * list.
         */
        private final List<JsonObject> shown = new ArrayList<>();

        void setItems(List<JsonObject> rows) {
            items.clear();
            items.addAll(rows);
            // A new list always starts unfiltered, because the empty query matches every row.
            filter("");
        }

        void filter(String query) {
            // Both the query and the vehicle number are lower-cased with Locale.ROOT, so matching
            // ignores case whatever the device language. For example, ab matches KA01AB12.
            String text = query.toLowerCase(Locale.ROOT);
            shown.clear();
            for (JsonObject item : items) {
                // A plain substring test, so the query can match any part of the vehicle number,
                // not only its start.
                if (item.get("VEHICLENO").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                    shown.add(item);
                }
            }
            // The whole list is redrawn, since any number of rows may have come or gone.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_info, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The position indexes the filtered list, not the full one.
            JsonObject item = shown.get(position);
            holder.tvVehicleNo.setText(item.get("VEHICLENO").getAsString());
            holder.tvVehicleType.setText(item.get("VEHICLETYPE").getAsString());
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        static class Holder extends RecyclerView.ViewHolder {

            final TextView tvVehicleNo;
            final TextView tvVehicleType;

            Holder(View itemView) {
                super(itemView);
                tvVehicleNo = itemView.findViewById(R.id.tv_vehicle_no);
                tvVehicleType = itemView.findViewById(R.id.tv_vehicle_type);
            }
        }
    }
}
