/*
 * Lists vehicles for a dashboard status given in the fragment arguments, with search,
 * pull-to-refresh and, for permitted users, a tap that opens playback. onCreateView wires the
 * views, reads "status", creates the adapter and starts loadDashboardData. That method posts
 * getDashboardData and rebuilds the shared items list from the reply. items backs the adapter and
 * is also read by emptyListFilter, which rejects typed characters while it is empty. Typing
 * filters the adapter asynchronously and shows a highlighted no-match message.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import com.google.gson.JsonObject;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.DashboardDetailAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.PlayBackActivity;
import com.taltator.flitrack.vts.models.DashboardDetailItem;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardDetailFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    private EditText searchField;
    private DashboardDetailAdapter adapter;
    private TextView noDataText;
    private ProgressBar progressBar;
    /**
     * Dashboard status sent with every request; it is read once in onCreateView and reused on each
     * refresh.
     */
    private String status;
    private SwipeRefreshLayout swipeRefresh;
    // Blocks typing in the search field while the list is empty
    private InputFilter emptyListFilter = (new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the characters being inserted, while returning null keeps them.
            // items must already exist when the filter runs, which onCreateView ensures by
            // creating it first.
            if (items.size() == 0) {
                return "";
            }
            return null;
        }
    });
    /**
     * Rows parsed from the latest reply; it is handed to adapter.setItems and read by
     * emptyListFilter to decide whether typing is allowed.
     */
    private ArrayList<DashboardDetailItem> items;
    private ListView listView;


    public DashboardDetailFragment() {

        //empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_detail, container, false);

        searchField = (EditText) view.findViewById(R.id.edSearch);
        progressBar = (ProgressBar) view.findViewById(R.id.pbDD);
        // Created before the input filter is attached and before any load, since both
        // emptyListFilter and loadDashboardData read it.
        items = new ArrayList<>();

        searchField.addTextChangedListener(this);
        // setFilters replaces any input filters the layout declared for this field with this
        // single one.
        searchField.setFilters(new InputFilter[]{emptyListFilter});

        noDataText = (TextView) view.findViewById(R.id.txtNoDataAvalable);
        noDataText.setVisibility(View.GONE);
        listView = (ListView) view.findViewById(R.id.lvDashboardDetail);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null), ResourcesCompat.getColor(getResources(), R.color.mapGreen, null), ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            swipeRefresh.setOnRefreshListener(this);
        }

        // Must follow the listView lookup above, because enableItemClick sets the listener on that
        // field.
        enableItemClick();

        try {
            // status falls back to "TOTAL" only when getArguments() returns null; a missing "status" key
            // yields null.
            status = getArguments() != null ? getArguments().getString("status") : "TOTAL";
            Log.d("Status", "" + status);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The adapter is built only after enableItemClick; the click handler reads it only when a
        // row is tapped, so this order is enough.
        adapter = new DashboardDetailAdapter(this.context);
        listView.setAdapter(adapter);

        setToolbarTitle(getBaseActivity().getString(R.string.playback));

        // The first load happens on every view creation. Offline, only the no-internet notice
        // appears and the search field stays locked because items is empty.
        if (isInternetAvailable()) {
            loadDashboardData();
        } else {
            showNoInternet();
        }
        return view;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void onRefresh() {
        // The keyboard is hidden first, then the same status is reloaded. The swipe spinner is
        // stopped at once while the progress bar tracks the request.
        AppUtils.hideKeyboard(getActivity(), searchField);
        if (isInternetAvailable()) {
            loadDashboardData();
        } else {
            showNoInternet();
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps while offline are ignored without any message.
        if (isInternetAvailable()) {
            DashboardDetailItem vehicleInfo = (DashboardDetailItem) adapter
                    .getItem(position);
            String vehicleStatus = vehicleInfo.getVehicleStatus();

            // Rows whose status text contains "NODATA" show the no_data message instead of opening
            // playback.
            if (!vehicleStatus.contains("NODATA")) {

                /* Close keyboard if it is active when clicking on list item */

                hideKeyboard();

                Intent intent = new Intent(context,
                        PlayBackActivity.class);
                // PlayBackActivity receives the vehicle type under "vehicletype", a fixed speed
                // unit of "km/h", and the id under "vehicleId".
                intent.putExtra("vehicletype", vehicleInfo.getVehicleType());
                intent.putExtra(AppConstants.SPEED_UNIT, "km/h");
                intent.putExtra("vehicleId",
                        vehicleInfo.getVehicleId());
                startActivity(intent);
            } else {
                showMessage(getBaseActivity().getString(R.string.no_data));
            }
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, int start,
                              int before, int count) {

        // Filtering runs asynchronously; the listener fires with the number of matching rows once
        // it is done.
        adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {

                if (count == 0 && !s.toString().equals("")) {
                    String noVehicle = getBaseActivity().getString(R.string.no_match_found_for) + " ";
                    // This plain text is replaced almost at once by highlightText below.
                    noDataText.setText(noVehicle);


                    String finalString = noVehicle + s.toString();
                    int from = noVehicle.length();
                    // noVehicle already ends with a space, so only the query is highlighted. For
                    // example, an 18-character label plus the space gives 19, and the query "AB"
                    // gives from 19 and to 21, the end of the string.
                    int to = noVehicle.length() + s.length();
                    highlightText(finalString, from, to);


                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Clears the list state only when earlier rows exist. items is cleared before the search text
     * is reset, so the emptied list also locks typing until the reply arrives. The request is then
     * sent with the stored status.
     */
    private void loadDashboardData() {
        if (items.size() > 0) {
            items.clear();
            adapter.clearItems();
            searchField.setText("");
        }

        progressBar.setVisibility(View.VISIBLE);
        try {

            String name = "getDashboardData";

            // The call is named getDashboardData and carries the session user id, the status,
            // which may be null per the argument fallback, and a literal false.
            getApiService().getDashboardData(name, getSession().getUserId(), status, false).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        progressBar.setVisibility(View.INVISIBLE);

                        DashboardResponse dashboardResponse = response.body();

                        if (dashboardResponse != null) {

                            if (dashboardResponse.status.equals("SUCCESS")) {
                                // On success the label is hidden first; the empty branch below may
                                // show it again with the no_data text.
                                noDataText.setVisibility(View.GONE);
                                // Empty data shows the no_data label; the list was already cleared
                                // before the request.
                                // A pull sent before the last reply found the list still empty,
                                // so each reply starts the list afresh.
                                items.clear();
                                if (dashboardResponse.data.size() > 0) {
                                    for (int i = 0; i < dashboardResponse.data.size(); i++) {

                                        DashboardDetailItem dashboardDetailItem;


                                        JsonObject jsonObject = dashboardResponse.data.get(i);
                                        // Each entry must hold all five keys; a missing one throws
                                        // inside this loop and is reported by the catch below as
                                        // "error".
                                        int vehicleId = jsonObject.get("VEHICLE_ID").getAsInt();
                                        String vehicleNumber = jsonObject.get("VEHICLE_NUMBER").getAsString();
                                        String vehicleStatus = jsonObject
                                                .get("VEHICLESTATUS").getAsString();
                                        String location = jsonObject.get("LOCATION").getAsString();
                                        String vehicleType = jsonObject.get("VEHICLETYPE").getAsString();
                                        dashboardDetailItem = new DashboardDetailItem(vehicleId, vehicleNumber,
                                                vehicleStatus, location, vehicleType);
                                        items.add(dashboardDetailItem);


                                    }
                                    // The adapter is only updated when rows exist; an empty reply
                                    // keeps the cleared adapter and shows the label instead.
                                    adapter.setItems(items);
                                } else {

                                    noDataText.setText(getBaseActivity().getString(R.string.no_data));
                                    noDataText.setVisibility(View.VISIBLE);

                                }
                            } else {
                                showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                            }

                        } else {
                            showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Parsing or view errors show the literal text "error" rather than the
                        // server message.
                        showMessage("error");
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // Transport failures are logged with their stack trace before the generic
                    // message is shown.
                    Log.e("ERROR", "Error in dd", t);
                    progressBar.setVisibility(View.INVISIBLE);
                    showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the search field's window token; HIDE_NOT_ALWAYS leaves a
     * keyboard the user opened explicitly. Any exception is printed and swallowed.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same red bold span as in the other list fragment; from and to must fall within text or
     * setSpan throws.
     */
    private void highlightText(String text, int from, int to) {

        Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(text);
        StyleSpan sbold = new StyleSpan(Typeface.BOLD);
        wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(sbold, from, to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        noDataText.setText(wordToSpan, TextView.BufferType.SPANNABLE);

    }

    /**
     * Public, but it reads listView, so it only works after onCreateView has assigned that field.
     */
    public void enableItemClick() {
        // Rows become clickable only if screenInfo contains one of these codes. This is checked
        // once per view creation, so changes to the rights apply the next time the view is
        // created.
        if (AppConstants.screenInfo.contains("1475") || AppConstants.screenInfo.contains("2032")) {
            listView.setOnItemClickListener(this);
        }

    }

}
