/*
 * Shows vehicle counts by status on a dashboard, fetches them from the server, and opens a detail
 * list when a status panel is tapped. onResume and onRefresh call fetchDashboardData. Its callback
 * copies the seven counts from the first data record into string fields, then calls updateCounts
 * to write each count and its percentage of the total into the bound TextViews. onClick reads the
 * same fields to decide whether a panel leads anywhere: a status panel replaces the container with
 * a DashboardDetailFragment carrying the status name, and the alert panel starts AlertReport.
 * ButterKnife fills the view fields in onCreateView and onDestroyView clears them, so views may
 * only be touched between those two calls.
 */
package com.taltator.flitrack.vts.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Response;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MarutiDashboard extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private androidx.fragment.app.FragmentManager fragmentManager;
    private Unbinder unbinder;
    private Bundle bundle;

    /**
     * Counts are kept as the server's strings and start at "0", so until a response arrives every
     * panel shows the no-data snackbar when tapped.
     */
    private String totalCount = "0";
    private String runningCount = "0";
    private String stopCount = "0";
    private String idleCount = "0";
    private String inactiveCount = "0";
    private String noDataCount = "0";
    private String alertCount = "0";

    /**
     * These are package-visible so MarutiDashboard_ViewBinding can assign them; they are null
     * before onCreateView binds them and after onDestroyView unbinds them.
     */
    TextView tvRunningVehicleCount;
    TextView tvRunningVehicleRatio;
    TextView tvIdleVehicleCount;
    TextView tvIdleVehicleRatio;
    TextView tvStopVehicleCount;
    TextView tvStopVehicleRatio;
    TextView tvInactiveVehicleCount;
    TextView tvInactiveVehicleRatio;
    TextView tvNoDataVehicleCount;
    TextView tvNoDataVehicleRatio;
    TextView tvAllVehicleCount;
    TextView tvAllVehicleRatio;
    TextView tvAlertCount;
    ViewGroup panelRunning;
    ViewGroup panelIdle;
    ViewGroup panelStop;
    ViewGroup panelInactive;
    ViewGroup panelNoData;
    ViewGroup panelAlert;
    ViewGroup panelAll;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Chooses the request form in onResume. Only onResponse clears it, so after a failed call the
     * next resume still sends the "Open" request.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maruti_dashboard, container, false);
        // Binding must come before the listener setup below, which dereferences the panel and
        // swipeRefresh fields.
        unbinder = ButterKnife.bind(this, view);
        // One Bundle is created per view and shared by every openStatusReport call, which
        // overwrites its keys each time.
        bundle = new Bundle();
        if (getActivity() != null) {
            ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) actionBar.setTitle(R.string.DASHBOARD);
        }
        // Kept for openStatusReport, which swaps fragments in the hosting activity's container.
        fragmentManager = getBaseActivity().getSupportFragmentManager();
        panelAll.setOnClickListener(this);
        panelRunning.setOnClickListener(this);
        panelIdle.setOnClickListener(this);
        panelStop.setOnClickListener(this);
        panelInactive.setOnClickListener(this);
        panelNoData.setOnClickListener(this);
        panelAlert.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInternetAvailable()) {
            // After the first response, later resumes send null mode, permissionId, window and token.
            if (firstLoad) {
                fetchDashboardData("Open", getSession().getUserId(), "Overview", 0, getSession().getToken());
            } else {
                fetchDashboardData(null, null, null, 0, null);
            }
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is dismissed at once; fetchDashboardData shows its own progress
        // indicator instead.
        swipeRefresh.setRefreshing(false);
        if (isInternetAvailable()) {
            // Sends "Reset" with the full session arguments whether or not a first load has
            // happened.
            fetchDashboardData("Reset", getSession().getUserId(), "Overview", 0, getSession().getToken());
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onClick(View view) {
        // Connectivity is checked before any panel is handled, so with no connection every tap
        // only shows the no-internet message.
        if (isInternetAvailable()) {
            switch (view.getId()) {
                case R.id.panel_all:
                    if (hasData(totalCount)) {
                        openStatusReport("TOTAL");
                    } else {
                        AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_idle:
                    if (hasData(idleCount)) {
                        openStatusReport("IDLE");
                    } else {
                        AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_running:
                    if (hasData(runningCount)) {
                        openStatusReport("RUNNING");
                    } else {
                        AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_stop:
                    if (hasData(stopCount)) {
                        openStatusReport("STOP");
                    } else {
                        AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_inactive:
                    if (hasData(inactiveCount)) {
                        openStatusReport("INACTIVE");
                    } else {
                        AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_no_data:
                    if (hasData(noDataCount)) {
                        openStatusReport("NODATA");
                    } else {
                        AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.panel_alert:
                    // Unlike the status panels, this checks only for the exact string "0" rather
                    // than calling hasData.
                    if (alertCount.equals("0")) {
                        AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                    } else {
                        if (isInternetAvailable()) {
                            startActivity(new Intent(getActivity(), AlertReport.class));
                        } else {
                            showNoInternet();
                        }
                    }
                    break;
            }
        } else {
            showNoInternet();
        }
    }

    /**
     * True for any count other than null, the empty string and "0".
     */
    private boolean hasData(String count) {
        return count != null && !count.equals("") && !count.equals("0");
    }

    /**
     * Clears the session filter, then gives the detail fragment the status name and a
     * from-dashboard flag; addToBackStack lets Back return here. Example: tapping the idle panel
     * while idleCount is "4" passes status "IDLE".
     */
    private void openStatusReport(String status) {
        Fragment fragment = new DashboardDetailFragment();
        getSession().setFilter("");
        bundle.putString("status", status);
        bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        fragment.setArguments(bundle);
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @SuppressLint("SetTextI18n")
    private void updateCounts() {
        tvAllVehicleCount.setText(totalCount);
        tvRunningVehicleCount.setText(runningCount);
        tvIdleVehicleCount.setText(idleCount);
        tvStopVehicleCount.setText(stopCount);
        tvInactiveVehicleCount.setText(inactiveCount);
        tvNoDataVehicleCount.setText(noDataCount);
        tvAlertCount.setText(alertCount);

        tvAllVehicleRatio.setText("100%");
        tvRunningVehicleRatio.setText(getPercentage(runningCount));
        tvIdleVehicleRatio.setText(getPercentage(idleCount));
        tvStopVehicleRatio.setText(getPercentage(stopCount));
        tvInactiveVehicleRatio.setText(getPercentage(inactiveCount));
        tvNoDataVehicleRatio.setText(getPercentage(noDataCount));
    }

    /**
     * Parses totalCount and the given count as ints, so a non-numeric value throws
     * NumberFormatException; when called from onResponse, that lands in its catch. A zero total
     * returns "0%" before count is parsed. Example: count "1" of total "3" gives 100 / 3 =
     * 33.333334f, rounded to 33.33, so "33.33%". Count "3" of "8" gives 37.5 and "37.5%", since
     * String.valueOf prints no trailing zeros.
     */
    private String getPercentage(String count) {
        int total = Integer.parseInt(totalCount);
        if (total == 0) return "0%";
        int vehicleCount = Integer.parseInt(count);
        float percentage = ((float) (vehicleCount * 100)) / total;
        return String.valueOf(roundTo(percentage, 2)).concat("%");
    }

    /**
     * Converts the float to a BigDecimal from its exact binary value, rounds half up to the given
     * number of places and converts back. The result is the float nearest the rounded decimal; for
     * example, 12.345678f with 2 places gives 12.35f.
     */
    public float roundTo(float value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Sends the dashboard request asynchronously. The action name, user id, null and false are
     * fixed, while mode, permissionId, window, operation and token come from the caller. Counts
     * and firstLoad change only in the callback. The progress indicator shown here is hidden in
     * both callbacks.
     */
    private void fetchDashboardData(String mode, String permissionId, String window, int operation, String token) {
        showProgress(true);
        try {
            getApiService().getDashboardData("getDashboardData", getSession().getUserId(), null, false, mode, permissionId, window, operation, token).enqueue(new retrofit2.Callback<DashboardResponse>() {
                @Override
                public void onResponse(retrofit2.Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    // Any response, even one with an error status, clears the session filter and
                    // ends the first-load state.
                    getSession().setFilter("");
                    firstLoad = false;
                    showProgress(false);
                    Log.e("getDashboardData", String.valueOf(response.body()));
                    // Any exception while reading the body is printed and reported. Counts
                    // assigned before it keep their new values, and the panels are not redrawn.
                    try {
                        DashboardResponse responseData = response.body();
                        if (responseData != null) {
                            // Only status "SUCCESS" updates the counts; any other status, or a
                            // null body, shows the server error.
                            if (responseData.status.equals("SUCCESS")) {
                                // Only the first record is read. With an empty list the fields
                                // keep their previous values, and updateCounts still redraws them.
                                if (responseData.data.size() > 0) {
                                    com.google.gson.JsonObject firstRecord = responseData.data.get(0);
                                    // A key that is absent makes get return null, so getAsString
                                    // throws into the catch below.
                                    runningCount = firstRecord.get("RUNNING").getAsString();
                                    stopCount = firstRecord.get("STOP").getAsString();
                                    inactiveCount = firstRecord.get("INACTIVE").getAsString();
                                    idleCount = firstRecord.get("IDLE").getAsString();
                                    noDataCount = firstRecord.get("NODATA").getAsString();
                                    totalCount = firstRecord.get("TOTAL").getAsString();
                                    alertCount = firstRecord.get("ALERTS").getAsString();
                                }
                                updateCounts();
                            } else {
                                showError(getBaseActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showError(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(getAppContext().getString(R.string.oops_something_wrong_server));
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<DashboardResponse> call, Throwable throwable) {
                    // Network and conversion failures end here; counts, panels and firstLoad stay
                    // unchanged.
                    Log.e("getDashboardData", "" + throwable.getMessage());
                    showProgress(false);
                    showError(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueuing the call, before any callback
            // can run.
            e.printStackTrace();
        }
    }
}
