/*
 * Lists the vehicles in one dashboard status category, or a temperature report, fetched from the
 * dashboard API. The list has a search box that filters it and pull-to-refresh. onCreateView reads
 * the "status" and "isTempReport" arguments, builds the adapter and picks the permission code used
 * by later requests. onResume and onRefresh call loadDetails, which empties the list and search
 * text and enqueues the request. On a SUCCESS reply it turns every JSON row into a
 * DashboardDetailItem and hands the list to the adapter. Typing filters through the adapter, and
 * tapping a row opens SingleVehicleActivity for that vehicle. firstLoad, shared by onResume and
 * the response callback, decides whether a request carries the "Open" parameters or nulls.
 */
package com.taltator.flitrack.vts.fragments;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import com.google.gson.JsonObject;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.DashboardDetailAdapter2;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.ConnectivityUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.SingleVehicleActivity;
import com.taltator.flitrack.vts.models.DashboardDetailItem;
import com.taltator.flitrack.vts.models.LiveTrackingItem;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class DashboardDetailFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreateView to "1611" for a temperature report or "1243" otherwise, but only when
     * the activity has a support action bar; otherwise it stays empty. Sent as the permission id
     * on the first load and on refresh.
     */
    private String permissionCode = "";
    private EditText searchEdit;
    private TextView noDataView;
    private ArrayList<DashboardDetailItem> items;
    private DashboardDetailAdapter2 adapter;
    /**
     * Cleared in onResponse; while it stays true, each onResume sends the "Open" request instead
     * of the null-parameter one.
     */
    private boolean firstLoad = true;
    /**
     * While no rows are loaded, returning "" drops every typed or pasted character, so the search
     * box cannot be filled before data arrives. Returning null accepts the input unchanged.
     */
    private InputFilter emptyListFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (items.size() == 0) {
                return "";
            }
            return null;
        }
    };
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Vehicle category from the "status" argument. It is sent as the category in every request,
     * separate from the "Open"/"Reset" value loadDetails takes as a parameter.
     */
    private String status;
    private boolean tempReport, openedFromDashboard;

    /**
     * Rows become clickable only when screenInfo contains "1475" or "2032"; otherwise no item
     * listener is attached and taps do nothing. Must run after listView has been found.
     */
    public void applyListenerRestrictions() {
        if (AppConstants.screenInfo.contains("1475") || AppConstants.screenInfo.contains("2032")) {
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dashboard_detail, container, false);

        searchEdit = view.findViewById(R.id.edSearch);
        progressBar = view.findViewById(R.id.pbDD);
        items = new ArrayList<>();

        searchEdit.addTextChangedListener(this);
        // With this filter in place, typing has no effect until loadDetails has filled items.
        searchEdit.setFilters(new InputFilter[]{emptyListFilter});

        // When opened from the dashboard, the navigation icon mode is switched here and switched
        // back in onDestroyView.
        openedFromDashboard = getArguments() != null && getArguments().getBoolean(AppConstants.IS_FROM_DASHBOARD, false);
        // The cast assumes the host is MainActivity whenever the dashboard flag is set.
        if (openedFromDashboard)
            ((MainActivity) getActivity()).setNavigationIconMode(true);
        noDataView = view.findViewById(R.id.txtNoDataAvalable);
        noDataView.setVisibility(View.GONE);
        listView = view.findViewById(R.id.lvDashboardDetail);

        // Find SwipeRefreshLayout
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            swipeRefresh.setOnRefreshListener(this);
        }
        applyListenerRestrictions();

        try {
            // With no arguments, status becomes "TOTAL", but the next line's getArguments() call
            // then throws; the catch absorbs it and tempReport stays false. With arguments but no
            // "status" key, status is null.
            status = getArguments() != null ? getArguments().getString("status") : "TOTAL";
            tempReport = getArguments().getBoolean("isTempReport", false);
            Log.d("Status", "" + status);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Created only after tempReport is read, because the adapter takes the report mode at
        // construction.
        adapter = new DashboardDetailAdapter2(activity, tempReport);
        listView.setAdapter(adapter);

        // set the title of the window
        FragmentActivity act = activity;
        if (act != null) {
            ActionBar actionBar = ((AppCompatActivity) act).getSupportActionBar();
            if (null != actionBar) {
                // The same flag that chooses the adapter mode also chooses the title and the
                // permission code sent with requests.
                if (tempReport) {
                    permissionCode = "1611";
                    actionBar.setTitle(R.string.TEMPERATURE_REPORT);
                } else {
                    permissionCode = "1243";
                    actionBar.setTitle(R.string.status);
                }
                actionBar.setSubtitle(null);
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Filtering is asynchronous, and the callback receives the number of rows left. The
        // message appears only for a non-empty query with zero matches; clearing the box hides it.
        // Example: a 12-character label plus a space makes str 13 long, so the query "KA01" is
        // highlighted over positions 13 to 17.
        adapter.getFilter().filter(s.toString(), resultCount -> {

            if (resultCount == 0 && !s.toString().equals("")) {
                String str = getBaseActivity().getString(R.string.no_match_found_for) + " ";
                // This plain text is replaced at once by the spanned version set in
                // highlightMatch.
                noDataView.setText(str);
                int startPos = str.length();
                int endPos = startPos + s.length();
                highlightMatch(str + s.toString(), startPos, endPos);

                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Colours the range [startPosition, endPosition) red and bold and puts the result on
     * noDataView. The two spans differ only in whether text inserted at their edges would inherit
     * them.
     */
    private void highlightMatch(String name, int startPosition, int endPosition) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(name);
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(bss, startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        noDataView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Works only outside temperature-report mode and with a connection; when offline the tap is
     * ignored without a message. Rows whose status contains "NODATA" show a no-data message
     * instead of opening the vehicle.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!tempReport) {
            if (ConnectivityUtils.isConnected(activity)) {
                // pos indexes the adapter's current, possibly filtered, rows, so the item comes
                // from the adapter and not from items.
                DashboardDetailItem item = (DashboardDetailItem) adapter.getItem(pos);
                if (!item.getVehicleStatus().contains("NODATA")) {
                    hideKeyboard();
                    // The previous selection is cleared before the new vehicle is passed to
                    // SingleVehicleActivity in the intent extra.
                    getSession().clearSelectedVehicle();
                    LiveTrackingItem obj = new LiveTrackingItem();
                    obj.setVehicleNumber(item.getVehicleNumber());
                    obj.setVehicleId(item.getVehicleId());
                    // Lat and lon must parse as doubles. When a row has no LAT or LON key, the
                    // "0.0" default is used.
                    obj.setLat(Double.parseDouble(item.getLat()));
                    obj.setLon(Double.parseDouble(item.getLon()));
                    obj.setInsertedTime(item.getDataReceiveTime());
                    obj.setVehicletype(item.getVehicleType());
                    obj.setVehiclestatus(item.getVehicleStatus());
                    startActivity(new Intent(getBaseActivity(), SingleVehicleActivity.class).putExtra("openTooltipModel", obj));
                    // Reset after starting the activity, matching the reset done on every load
                    // response.
                    getSession().setFilter("");
                } else {
                    showMessage(getBaseActivity().getString(R.string.no_data));
                }
            }
        }
    }

    /**
     * Reloads on every resume, so returning from SingleVehicleActivity refetches the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isInternetAvailable()) {
            if (firstLoad) {
                // Show "Open" status for first-time load
                loadDetails("Open", permissionCode, "Overview", 0, getSession().getToken());
            } else {
                // Later loads send no status
                loadDetails(null, null, null, 0, null);
            }
        } else showNoInternet();
    }

    @Override
    public void onDestroyView() {
        // Undoes the navigation icon change made in onCreateView, before the base class runs.
        if (openedFromDashboard)
            ((MainActivity) getActivity()).setNavigationIconMode(false);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // The keyboard is hidden so the pull does not leave the search keyboard open over the
        // reloading list.
        AppUtils.hideKeyboard(getActivity(), searchEdit);
        if (isInternetAvailable()) {
            loadDetails("Reset", permissionCode, "Overview", 0, getSession().getToken());
        } else showNoInternet();
        // The swipe spinner is stopped at once; loading progress is shown by progressBar until a
        // callback hides it.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Any failure to reach the input method service is logged and ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two statuses are involved: the field this.status is the vehicle category, and the status
     * parameter is the "Open"/"Reset" action sent in a later slot of the request.
     */
    private void loadDetails(String status, String permissionId, String windowName, int operation, String token) {
        // Clearing the search text fires onTextChanged with an empty query, which refilters the
        // emptied adapter and hides the no-match message.
        if (items.size() > 0) {
            items.clear(); // clearing the adapter items before loading the details data
            adapter.clearItems();
            searchEdit.setText(""); // restoring the edit text back to normal
        }
        // Hidden again only in onResponse or onFailure.
        progressBar.setVisibility(View.VISIBLE);
        try {
            // throws when no status was passed, which skips the request
            this.status.equalsIgnoreCase("INACTIVE");
            // Ten arguments in order: action name, user id, category, report mode, an unused null,
            // then the action status, permission id, window name, operation and token.
            Call<DashboardResponse> call = getApiService().getDashboardData("getDashboardData",
                    getSession().getUserId(),
                    this.status,
                    tempReport,
                    null,
                    status,
                    permissionId,
                    windowName,
                    operation,
                    token);
            call.enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        // Set on any response, even an error. After a failed request it stays
                        // true, so the next onResume sends "Open" again.
                        firstLoad = false;
                        getSession().setFilter("");
                        progressBar.setVisibility(View.INVISIBLE);

                        DashboardResponse dashboard = response.body();
                        if (dashboard != null) {
                            // Any other status, or a null body, shows the generic server error and
                            // leaves the list empty.
                            if (dashboard.status.equals("SUCCESS")) {
                                noDataView.setVisibility(View.GONE);
                                // A pull sent before the last reply found the list still empty,
                                // so each reply starts the list afresh.
                                items.clear();
                                // An empty data array shows the no-data text in noDataView and
                                // leaves the adapter cleared.
                                if (dashboard.data.size() > 0) {
                                    // Declared once outside the loop and reassigned for each row.
                                    String vehicleStatus = "", power = "", gps = "", fuel = "", tank = "", door = "", ac = "", acStatus = ""
                                            , vehicleNumber, immoblise, security,
                                            dataReceiveTime, ignition = "", batteryStatus, speed, temperature = "", unit = "C", lat = "0.0",
                                            lon = "0.0", driverNumber = "", duration = "", internalBatteryPercentage = "";
                                    int vId = 0;
                                    String imei;
                                    for (int index = 0; index < dashboard.data.size(); index++) {
                                        JsonObject obj = dashboard.data.get(index);
                                        // Every row starts from the defaults, so a key missing in this row never
                                        // shows the previous vehicle's value.
                                        driverNumber = "";
                                        lat = "0.0";
                                        lon = "0.0";
                                        imei = "";
                                        ignition = "";
                                        ac = "";
                                        power = "";
                                        gps = "";
                                        fuel = "";
                                        tank = "";
                                        door = "";
                                        acStatus = "";
                                        temperature = "";
                                        unit = "C";
                                        duration = "";
                                        internalBatteryPercentage = "";

                                        // These six keys are read without has(), so a row missing
                                        // one, or holding JSON null, throws. The catch below then
                                        // shows "error", and adapter.setItems is skipped for the
                                        // whole reply.
                                        vId = obj.get("VEHICLE_ID").getAsInt();
                                        vehicleNumber = obj.get("VEHICLE_NUMBER").getAsString();
                                        vehicleStatus = obj.get("VEHICLESTATUS").getAsString();
                                        String location = obj.get("LOCATION").getAsString();
                                        String vehicleType = obj.get("VEHICLETYPE").getAsString();
                                        dataReceiveTime = obj.get("DATA_RECEIVED_TIME").getAsString();
                                        if (obj.has("DRIVER_NO"))
                                            driverNumber = obj.get("DRIVER_NO").getAsString();
                                        if (obj.has("LAT"))
                                            lat = obj.get("LAT").getAsString();
                                        if (obj.has("LON"))
                                            lon = obj.get("LON").getAsString();
                                        if (obj.has("IMEINO"))
                                            imei = obj.get("IMEINO").getAsString();
                                        if (obj.has("IGNITION"))
                                            ignition = obj.get("IGNITION").getAsString();
                                        // The switch-state fields are lower-cased. Note that the
                                        // key "TEMPRATURE" fills acStatus, while "TEMPERATURE"
                                        // fills temperature.
                                        if (obj.has("AC"))
                                            ac = obj.get("AC").getAsString().toLowerCase();
                                        if (obj.has("POWER"))
                                            power = obj.get("POWER").getAsString().toLowerCase();
                                        if (obj.has("GPS"))
                                            gps = obj.get("GPS").getAsString().toLowerCase();
                                        if (obj.has("FUEL"))
                                            fuel = obj.get("FUEL").getAsString().toLowerCase();
                                        if (obj.has("TANK"))
                                            tank = obj.get("TANK").getAsString().toLowerCase();
                                        if (obj.has("DOOR"))
                                            door = obj.get("DOOR").getAsString().toLowerCase();
                                        if (obj.has("TEMPRATURE"))
                                            acStatus = obj.get("TEMPRATURE").getAsString().toLowerCase();
                                        // When a key is absent, these fields fall back to readable
                                        // defaults rather than empty strings; batteryStatus uses
                                        // the localized no-data text.
                                        speed = obj.has("SPEED") ? obj.get("SPEED").getAsString() : "0 km/h";
                                        immoblise = obj.has("IMMOBILIZE") ? obj.get("IMMOBILIZE").getAsString() : "Off";
                                        security = obj.has("SECURITY") ? obj.get("SECURITY").getAsString() : "Off";
                                        batteryStatus = obj.has("BATTERYSTATUS") ? obj.get("BATTERYSTATUS").getAsString() :
                                                getBaseActivity().getString(R.string.no_data);
                                        if (obj.has("TEMPERATURE"))
                                            temperature = obj.get("TEMPERATURE").getAsString();
                                        if (obj.has("UNIT"))
                                            unit = obj.get("UNIT").getAsString();
                                        if (obj.has("DURATION"))
                                            duration = obj.get("DURATION").getAsString();
                                        if (obj.has("INTERNALBATTERYPERCENTAGE"))
                                            internalBatteryPercentage = obj.get("INTERNALBATTERYPERCENTAGE").getAsString();
                                        DashboardDetailItem item = new DashboardDetailItem(vId, vehicleNumber, vehicleStatus, location, vehicleType, driverNumber,
                                                lat, lon, imei, ignition, ac, fuel, power, tank, door, acStatus,
                                                gps, immoblise, security, dataReceiveTime, batteryStatus, speed, temperature, unit, duration,
                                                internalBatteryPercentage);
                                        items.add(item);
                                    }
                                    // The session vehicle count becomes the number of rows in this
                                    // category, overwriting whatever count was stored before.
                                    getSession().setVehicleCount(dashboard.data.size());
                                    // The adapter receives the rebuilt list in one call after
                                    // every row has been parsed.
                                    adapter.setItems(items);
                                } else {
                                    noDataView.setText(getBaseActivity().getString(R.string.no_data));
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            } else showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        } else showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                    } catch (Exception ex) {
                        // Covers parsing failures inside the row loop as well as missing status
                        // fields.
                        ex.printStackTrace();
                        showMessage("error");
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // firstLoad is left unchanged here, so after a network failure the next
                    // onResume sends the "Open" request again.
                    Log.e("ERROR", "Error in dd", t);
                    progressBar.setVisibility(View.INVISIBLE);
                    showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception ex) {
            // Reached when the request cannot be built or enqueued; in that case no callback runs.
            ex.printStackTrace();
        }
    }
}
