/*
 * Shows a per-vehicle distance list fetched from the server, and lets the user filter it by
 * vehicle number through a search field in the options menu. onCreateView binds the views and
 * creates the list, adapter and search listener. onCreateOptionsMenu later attaches that listener
 * to the SearchView, so it depends on onCreateView having run first. The public loadSummary clears
 * the list and sends one request; on success it turns each JSON record into a DistanceSummaryItem
 * and hands the list to the adapter. The pending call is kept so that onStop and onDestroy can
 * cancel it, and both the search filter and the load callback report empty results through
 * tvNoData.
 */
package com.taltator.flitrack.vts.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.flitrack.vts.models.DashboardResponse;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonObject;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.DistanceSummaryAdapter;
import com.taltator.flitrack.vts.models.DistanceSummaryItem;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class DistanceFragment extends BaseFragment {

    /**
     * These views are filled from the layout by DistanceFragment_ViewBinding, and its unbind in
     * onDestroyView sets them back to null.
     */
    RecyclerView recyclerView;
    TextView tvNoData;
    ProgressBar progressBar;
    /**
     * Holds the last text typed or submitted; the filter callbacks read it to build the no-match
     * message.
     */
    private String query = "";

    private SearchView searchView;
    private SearchQueryListener searchListener;
    /**
     * Collects the rows of the current load; loadSummary empties it before each request and passes
     * it to the adapter once all records are parsed.
     */
    private ArrayList<DistanceSummaryItem> items;
    private DistanceSummaryAdapter summaryAdapter;
    private Unbinder unbinder;
    /**
     * Holds the latest summary call so that onStop and onDestroy can cancel it.
     */
    private Call<DashboardResponse> request;

    /**
     * Puts text into tvNoData with characters from start (inclusive) to end (exclusive) drawn bold
     * and red.
     */
    private void highlightText(String text, int start, int end) {
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
        spanText.setSpan(fgcspan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Set the text color for the highlighted range
        spanText.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // make the highlighted range bold
        tvNoData.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    public static DistanceFragment newInstance() {
        return new DistanceFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Retrofit reports a cancelled call through onFailure, which ignores it because
        // call.isCanceled() is true there.
        if (request != null) request.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This nulls the three bound views, so any later callback touching them must check for
        // null; a second unbind would throw IllegalStateException.
        unbinder.unbind();
    }

    /**
     * The lint warning is suppressed because the search text is aligned with Gravity.LEFT rather
     * than START.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getBaseActivity().getString(R.string.enter_vehicle_number));
        // searchListener is created in onCreateView, so this relies on the view having been made
        // before the menu; a null listener here means search text is never filtered.
        searchView.setOnQueryTextListener(searchListener);
        // Reaches into the SearchView's own text field to set white text and hint colours and left
        // alignment.
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.WHITE);
        searchAutoComplete.setHintTextColor(Color.WHITE);
        searchAutoComplete.setGravity(Gravity.LEFT);

        // Shows the field expanded rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
    }

    public DistanceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diatance_summary, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Retaining the instance keeps fields such as query and request across configuration
        // changes, but onCreateView still runs again and replaces items, the adapter and the
        // listener.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        items = new ArrayList<>();
        summaryAdapter = new DistanceSummaryAdapter(getActivity());
        searchListener = new SearchQueryListener();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The RecyclerView's size does not depend on its content.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(summaryAdapter);
        return view;
    }

    /**
     * Both callbacks send the text to the adapter's filter and update tvNoData from the resulting
     * count.
     */
    private class SearchQueryListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(String newText) {
            try {
                query = newText;
                // Android's Filter does its work off the calling thread and later passes the
                // number of matches to this listener on the thread that started the filter.
                summaryAdapter.getFilter().filter(newText, count -> {
                    // A zero count for empty text hides the message, so clearing the search never
                    // shows "no match".
                    if (count == 0 && !newText.equals("")) {
                        String noDataText = getBaseActivity().getString(R.string.no_match_found_for) + " ";
                        // noDataText already ends with a space, so the highlight covers only the
                        // query; for a 16-character prefix and the query "AB12", start is 16 and
                        // end is 20.
                        highlightText(noDataText + query, noDataText.length(), query.length() + noDataText.length());
                        tvNoData.setVisibility(View.VISIBLE);
                    } else tvNoData.setVisibility(View.GONE);
                });
            } catch (Exception e_) {
                // A failure here is only logged, and the method still reports the change as
                // handled.
                e_.printStackTrace();
            }
            // Returning true tells the SearchView the listener has handled the text.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String newText) {
            query = newText;
            summaryAdapter.getFilter().filter(newText, count -> {
                if (count == 0 && !newText.equals("")) {
                    String noDataText = getBaseActivity().getString(R.string.no_match_found_for) + " ";
                    highlightText(noDataText + query, noDataText.length(), query.length() + noDataText.length());
                    tvNoData.setVisibility(View.VISIBLE);
                } else tvNoData.setVisibility(View.GONE);
            });
            // Takes focus off the search field once the query is submitted.
            searchView.clearFocus();
            return true;

        }
    }

    /**
     * Needs onCreateView to have run, because it uses items, the adapter and progressBar without
     * checks. The date and plate strings are passed to the service unchanged, and without a
     * connection only showNoInternet runs.
     */
    public void loadSummary(String fromDate, String toDate, String searchPlate) {
        if (isInternetAvailable()) {

            // New rows are appended to this same list, so old rows are removed and the adapter is
            // told to refresh before the request starts.
            if (items.size() > 0) {
                items.clear();
                summaryAdapter.refreshList();
            }
            progressBar.setVisibility(View.VISIBLE);
            try {
                // The arguments are positional; only the two dates, the plate, the user id and the
                // project id vary from call to call.
                request = getApiService().getStopPageSummary(
                        "getStopPageSummary",
                        getSession().getUserId(), fromDate, toDate,
                        null, null, null,
                        "KMSummary", null, searchPlate,
                        "0", "Overview", 0,
                        getSession().getProjectId()
                );

                // The callback runs later, on the main thread as Retrofit does on Android,
                // possibly after the view has been unbound.
                request.enqueue(new Callback<DashboardResponse>() {
                    @Override
                    public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                        try {
                            // The session filter is cleared for every response that arrives,
                            // whatever its status.
                            getSession().setFilter("");
                            // progressBar is null if the view was unbound before the response came
                            // back.
                            if (progressBar != null)
                                progressBar.setVisibility(View.INVISIBLE);
                            DashboardResponse dashboardResponse = response.body();

                            if (dashboardResponse != null) {
                                if (dashboardResponse.status.equals("SUCCESS")) {

                                    // Each record must hold all five keys. Gson's get returns null
                                    // for a missing key, the call on it throws, and the inner
                                    // catch then shows the server error without calling setItems.
                                    if (dashboardResponse.data.size() > 0) {
                                        try {
                                            tvNoData.setVisibility(View.GONE);
                                            for (int i = 0; i < dashboardResponse.data.size(); i++) {
                                                JsonObject record = dashboardResponse.data.get(i);
                                                String vehicleName = record.get("VEHICLE_NUMBER").getAsString();
                                                String distance = record.get("RUNNINGDISTANCE").getAsString();
                                                int vehicleId = record.get("VEHICLE_ID").getAsInt();
                                                String vehicleType = record.get("VEHICLE_TYPE").getAsString();
                                                String measureUnit = record.get("DISTANCEUNIT").getAsString();

                                                items.add(
                                                        new DistanceSummaryItem(vehicleId,
                                                                vehicleName,
                                                                vehicleType,
                                                                distance,
                                                                measureUnit
                                                        ));
                                            }
                                            // The adapter receives the same list object that the
                                            // next loadSummary clears.
                                            summaryAdapter.setItems(items);
                                        } catch (Exception e_) {
                                            e_.printStackTrace();
                                            showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                                        }
                                    } else {
                                        // The plain no-data text replaces any highlighted no-match
                                        // text left in tvNoData.
                                        tvNoData.setText(getBaseActivity().getString(R.string.no_data));
                                        tvNoData.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                            }

                        } catch (Exception exception) {
                            // Any other failure while handling the body lands here, for example a
                            // null status field.
                            showMessage("error");
                            exception.printStackTrace();
                            Log.e("ERROR", "exception", exception);
                        }
                    }

                    @Override
                    public void onFailure(Call<DashboardResponse> call, Throwable t) {
                        // UI work is skipped when the fragment is no longer attached or when
                        // onStop or onDestroy cancelled the call.
                        if (isAdded() && !call.isCanceled()) {
                            progressBar.setVisibility(View.INVISIBLE);
                            showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        }
                    }
                });
            } catch (Exception e_) {
                e_.printStackTrace();
            }
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen drops a load that is still running, so the list stays empty until
        // loadSummary is called again.
        if (request != null)
            request.cancel();
    }
}
