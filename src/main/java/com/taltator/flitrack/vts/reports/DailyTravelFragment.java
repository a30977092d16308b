/*
 * Shows a searchable, pull-to-refresh list of vehicles fetched from the server, and opens a detail
 * screen for a tapped vehicle. onCreateView wires the list, search field and progress bar, then
 * asks for the list with type "Open". A swipe reloads it with type "Reset". loadVehicleList
 * empties the adapter and search text, then refills the adapter from the reply's VEHICLEID,
 * VEHICLENO and VEHICLETYPE fields. Typing filters the adapter; when a non-empty query matches
 * nothing, a no-match message shows with the query in red bold. The activity field is set in
 * onAttach and must exist before onCreateView, which uses it for the adapter and strings.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import com.google.gson.JsonObject;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.DailyTravelAdapter;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.models.DailyTravelItem;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyTravelFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Host activity captured in onAttach; the adapter, every error message and the detail Intent
     * depend on it, including inside the network callbacks.
     */
    private FragmentActivity activity;
    private EditText searchField;
    private TextView noDataText;
    private DailyTravelAdapter adapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;



    public DailyTravelFragment() {
        // Required empty public constructor
    }

    /**
     * Colours the characters from `from` up to, but not including, `to` red and bold, then puts
     * the result into noDataText. Both offsets must lie within text, or setSpan throws.
     */
    private void highlightText(String text, int from, int to) {

        Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(text);
        StyleSpan sbold = new StyleSpan(Typeface.BOLD);
        wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(sbold, from, to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        noDataText.setText(wordToSpan, TextView.BufferType.SPANNABLE);

    }

    /**
     * Resets the screen before each request: it hides the keyboard, empties the adapter, and
     * clears the search field, in that order. Clearing the text fires onTextChanged with an empty
     * query, which filters the now empty adapter and hides the no-match label. The request is then
     * enqueued and answered asynchronously.
     */
    private void loadVehicleList(String type) {
        AppUtils.hideKeyboard(getBaseActivity(), searchField);
        adapter.clearItems();
        searchField.setText(null);
        progressBar.setVisibility(View.VISIBLE);
        try {

            String permissionId = "1279";

            String window = "Overview";

            // Sends the user id and project id from the session with the fixed values above and a
            // literal 0. Retrofit delivers these callbacks on the Android main thread, so views
            // are changed directly inside them.
            getApiService().getVehicleList("getVehicleList", getSession().getUserId(), type, permissionId, window, 0, getSession().getProjectId()).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        // The session filter value is reset on every reply, before the body is
                        // even checked.
                        getSession().setFilterValue("");
                        progressBar.setVisibility(View.INVISIBLE);

                        DashboardResponse dashboardResponse = response.body();

                        // body() is null for non-success HTTP codes, which then get the same
                        // server error message as a non-SUCCESS status.
                        if (dashboardResponse != null) {

                            if (dashboardResponse.status.equals("SUCCESS")) {
                                // An empty data array leaves the adapter empty, as cleared at the
                                // start of the load, and shows no message.
                                if (dashboardResponse.data.size() > 0) {
                                    noDataText.setVisibility(View.GONE);
                                    ArrayList<DailyTravelItem> items = new ArrayList<>();
                                    for (int i = 0; i < dashboardResponse.data.size(); i++) {

                                        JsonObject jsonObject = dashboardResponse.data.get(i);
                                        // Every entry needs all three keys. A missing key makes
                                        // get return null, so getAsInt throws, the catch below
                                        // shows the server error, and setItems is never reached.
                                        int vehicleId = jsonObject.get("VEHICLEID").getAsInt();
                                        String vehicleNo = jsonObject.get("VEHICLENO").getAsString();
                                        String vehicleType = jsonObject.get("VEHICLETYPE").getAsString();
                                        items.add(new DailyTravelItem(vehicleId, vehicleType, vehicleNo));

                                    }

                                    // The whole list is handed over in one call, after the loop,
                                    // so the list redraws once per reply.
                                    adapter.setItems(items);
                                }
                            } else {
                                showMessage(activity.getString(R.string.oops_something_wrong_server));
                            }

                        } else {
                            showMessage(activity.getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception ex) {
                        // Any exception while parsing or updating views lands here. The progress
                        // bar has already been hidden by this point.
                        ex.printStackTrace();
                        showMessage(activity.getString(R.string.oops_something_wrong_server));
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // Network or conversion failure: the spinner is hidden and a generic message
                    // is shown.
                    progressBar.setVisibility(View.INVISIBLE);
                    showMessage(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception ex) {
            // Only exceptions thrown while building or enqueueing the call reach here. Errors
            // inside the reply are handled in the callbacks.
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the dashboard_detail layout. The adapter must be created before the first load,
        // because loadVehicleList calls clearItems on it.
        View view = inflater.inflate(R.layout.dashboard_detail, container, false);

        adapter = new DailyTravelAdapter(activity, true);
        ListView lvVehicles = (ListView) view.findViewById(R.id.lvDashboardDetail);
        lvVehicles.setAdapter(adapter);
        lvVehicles.setOnItemClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.pbDD);
        searchField = (EditText) view.findViewById(R.id.edSearch);
        noDataText = (TextView) view.findViewById(R.id.txtNoDataAvalable);
        searchField.addTextChangedListener(this);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // The swipe container is optional in the layout. Without it no refresh listener is set, so
        // onRefresh is never called and its unchecked use of swipeRefresh is not reached.
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null), ResourcesCompat.getColor(getResources(), R.color.mapGreen, null), ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            swipeRefresh.setOnRefreshListener(this);
        }

        // The first load uses type "Open". Without a connection the list stays empty and only the
        // no-internet notice is shown.
        if (isInternetAvailable()) {
            loadVehicleList("Open");
        } else {
            showNoInternet();
        }

        // Requires the hosting activity to be an AppCompatActivity with a support action bar;
        // otherwise the cast or setTitle throws.
        ActionBar actionBar =
                ((AppCompatActivity) getBaseActivity()).getSupportActionBar();
        actionBar.setTitle(activity.getString(R.string.DAILY_TRAVEL_DETAIL));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so the field is set as soon as attachment begins.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    /**
     * Reloads with type "Reset". The swipe spinner is stopped straight away, right after the
     * request is enqueued, and the progress bar then shows the pending load.
     */
    @Override
    public void onRefresh() {
        if (isInternetAvailable()) {
            loadVehicleList("Reset");
        } else {
            showNoInternet();
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline taps only show the no-internet notice and open nothing.
        if (isInternetAvailable()) {
            // The position indexes the adapter, not the server reply, so it follows whatever the
            // adapter currently holds.
            DailyTravelItem vehicleInfo = (DailyTravelItem) adapter.getItem(position);
            int vehicleId = vehicleInfo.getVehicleId();
            String vehicleNo = vehicleInfo.getVehicleNumber();

            // DailyTravelDetail receives the int extra "vehicleId" and the String extra
            // "vehicleNo"; these keys must match what that screen reads. The session filter value
            // is cleared before it starts.
            Intent intent = new Intent(activity, DailyTravelDetail.class);
            getSession().setFilterValue("");
            intent.putExtra("vehicleId", vehicleId);
            intent.putExtra("vehicleNo", vehicleNo);
            startActivity(intent);
        } else {
            showNoInternet();
        }
    }

    /**
     * Each keystroke starts an asynchronous filter on the adapter. The listener gets the number of
     * matching rows once filtering finishes.
     */
    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {

        adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {

                // The message appears only when nothing matches and the query is not empty. An
                // empty query hides the label even when the list itself is empty.
                if (count == 0 && !s.toString().equals("")) {

                    String noVehicle = activity.getString(R.string.no_match_found_for);
                    String finalString = noVehicle + " " + searchField.getText().toString();
                    int from = noVehicle.length();
                    // The +1 counts the space between label and query. For example, an
                    // 18-character label and the query "AB" give a 21-character string, from 18
                    // and to 21, so the highlight covers the space and "AB".
                    int to = noVehicle.length() + searchField.getText().length() + 1;
                    highlightText(finalString, from, to);

                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.GONE);
                }
            }
        });
    }

}
