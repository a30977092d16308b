/*
 * Fetches vehicle status counts with one asynchronous API call and shows them as a four-slice pie
 * chart plus summary cards. onResume and swipe-to-refresh both start loadDashboard. Its Retrofit
 * callback resets every counter, reads the first data row, builds percentage entries for
 * drawPieChart, then calls updateLabels. The counters are shared state that the card click
 * handlers read: a zero count shows a snackbar, otherwise the handler navigates with a status
 * filter. The view fields are assigned by the binding class in onCreateView and nulled in
 * onDestroyView, so code that touches them needs a live view.
 */
package com.taltator.flitrack.vts.fragments;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard fragment showing vehicle status counts as a pie chart and
 * clickable summary cards.
 */
public class RoutInfoDashboard extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Package-private so the binding class can assign it; it is null before binding and after
     * unbind, like the other view fields.
     */
    PieChart pieChart;

    TextView tvAlert;

    TextView tvRunning;

    ViewGroup vgRunning;

    TextView tvStop;

    ViewGroup vgStop;

    TextView tvIdle;

    ViewGroup vgIdle;

    TextView tvNoData;

    TextView tvTotal;

    ViewGroup vgAlert;

    ViewGroup vgNoData;

    ViewGroup vgTotal;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Counts from the last parsed response, reset to zero at the start of every onResponse;
     * onFailure leaves them as they were.
     */
    private int running = 0;
    private int stop = 0;
    private int inactive = 0;
    private int idle = 0;
    private int noData = 0;
    private int total = 0;
    private int alerts = 0;
    /**
     * Set from total only when the status is SUCCESS, so any other response leaves it 0 and the
     * total card's click shows the snackbar.
     */
    private int displayedTotal;
    Unbinder unbinder;
    // True until the first dashboard response arrives; the first load requests
    // the "Open" overview, later loads are sent without filters.
    private boolean firstLoad = true;


    /**
     * Shows the counters as they currently stand. The no-data card shows NODATA alone, which
     * matches the status and the zero check for vg_no_data in onViewClicked.
     */
    @SuppressLint("SetTextI18n")
    private void updateLabels() {
        pieChart.removeAllViews();
        // Reads displayedTotal, the same value that the vg_total zero check in onViewClicked uses.
        tvTotal.setText(getString(R.string.total) + " - " + displayedTotal);

        tvRunning.setText(getString(R.string.running) + "\n" + running);
        tvStop.setText(getString(R.string.stop) + "\n" + stop);
        tvIdle.setText(getString(R.string.idle) + "\n" + idle);
        tvNoData.setText(getString(R.string.no_data) + "\n" + noData);
        tvAlert.setText(getString(R.string.alert) + "\n" + alerts);

    }

    /**
     * Passes the four filter arguments and the token straight to getDashboardData, with a fixed
     * method name, the user id, null and false. showProgress(true) here is ended by
     * showProgress(false) in both callbacks.
     */
    private void loadDashboard(String mode, String permissionId, String window, int operation, String token) {
        showProgress(true);
        try {
            Call<DashboardResponse> dashboardResponseCall = getApiService().getDashboardData("getDashboardData", getSession().getUserId(), null, false,
                    mode, permissionId, window, operation, token);
            dashboardResponseCall.enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    getSession().setSearchFilter("");
                    // First load done -- later loads go without filters.
                    firstLoad = false;
                    showProgress(false);

                    // Zeroing before parsing keeps stale counts from surviving an empty or
                    // unsuccessful response; a parse that throws partway can still leave some
                    // counters set while displayedTotal stays 0.
                    running = 0;
                    stop = 0;
                    inactive = 0;
                    idle = 0;
                    noData = 0;
                    total = 0;
                    displayedTotal = 0;
                    alerts = 0;

                    try {
                        if (response.body() != null) {
                            DashboardResponse response1 = response.body();
                            // A non-SUCCESS status shows the error, skips the chart and still
                            // reaches updateLabels, so the cards show zeros.
                            if (!response1.status.equals("SUCCESS"))
                                showError(getBaseActivity().getString(R.string.oops_something_wrong_server));
                            if (response1.status.equals("SUCCESS")) {
                                // With an empty data list the counters stay 0, yet four zero
                                // entries are still drawn because percentOf returns 0 for a zero
                                // total.
                                if (response1.data.size() > 0) {

                                    // Only the first row is read; a missing key makes get return
                                    // null and getAsInt throw, which the catch below handles.
                                    JsonObject jsonObject = response1.data.get(0);

                                    running = jsonObject.get("RUNNING").getAsInt();
                                    stop = jsonObject.get("STOP").getAsInt();
                                    idle = jsonObject.get("IDLE").getAsInt();
                                    inactive = jsonObject.get("INACTIVE").getAsInt();
                                    noData = jsonObject.get("NODATA").getAsInt();
                                    total = jsonObject.get("TOTAL").getAsInt();
                                    alerts = jsonObject.get("ALERTS").getAsInt();
                                }
                                // Chart slices and card labels share one denominator: the server TOTAL.
                                displayedTotal = total;
                                ArrayList<PieEntry> pieEntries = new ArrayList<>();
                                // Each entry's value is a percentage and its data is the raw
                                // count; e.g. running 3, stop 1, idle 0, inactive 1, noData 1,
                                // total 6 gives 50, 16.67, 0 and 33.33.
                                pieEntries.add(new PieEntry(percentOf(running, total), getString(R.string.running), running));
                                pieEntries.add(new PieEntry(percentOf(stop, total), getString(R.string.stop), stop));
                                pieEntries.add(new PieEntry(percentOf(idle, total), getString(R.string.idle), idle));
                                // NODATA and INACTIVE share one slice; the no-data card counts NODATA
                                // alone.
                                pieEntries.add(new PieEntry(percentOf((inactive + noData), total), getString(R.string.no_data), (inactive + noData)));

                                drawPieChart(pieEntries);
                            }
                        } else {
                            showError(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        }

                        updateLabels();

                    } catch (Exception ex) {
                        // updateLabels is skipped on this path, so the cards keep their previous
                        // text.
                        Log.e("dashboard", "msg", ex);
                        showError("error");
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // The counters are not reset here, so the click handlers keep working from the
                    // last successful values.
                    showProgress(false);
                    Log.e("getDashboardData", "" + t.getMessage());
                    showError(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours are matched to entries by index (running, stop, idle, no-data), so adding or
     * reordering entries must follow the same order in this list.
     */
    private void drawPieChart(ArrayList<PieEntry> pieEntries) {
        pieChart.removeAllViews();

        final List<Integer> colorList = new ArrayList<>();

        colorList.add(ContextCompat.getColor(getBaseActivity(), R.color.r_running));
        colorList.add(ContextCompat.getColor(getBaseActivity(), R.color.r_stop));
        colorList.add(ContextCompat.getColor(getBaseActivity(), R.color.r_idle));
        colorList.add(ContextCompat.getColor(getBaseActivity(), R.color.r_no_data));

        PieDataSet dataSet = new PieDataSet(pieEntries, null);
        dataSet.setSliceSpace(1f);
        dataSet.setColors(colorList);

        PieData data = new PieData();
        data.setDataSet(dataSet);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(12f);
        data.setDrawValues(true);
        // With percent values on, the chart shows each slice as its share of the sum of entry
        // values; these labels match percentOf only when the four counts add up to total.
        pieChart.setUsePercentValues(true);

        final DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        // Zero slices get an empty label instead of "0%"; other values keep up to two decimals,
        // e.g. 16.666… becomes "16.67%".
        data.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> value == 0 ? "" : format.format(value) + "%");

        pieChart.setData(data);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        pieChart.invalidate();
    }

    /**
     * A zero total returns 0 first; float division would yield NaN (for 0/0) or Infinity instead of
     * throwing.
     */
    private float percentOf(int value, int total) {
        if (total == 0) return 0;
        // Multiplying by 100.0f first keeps the division in float; integer division would turn 1
        // of 3 into 0 instead of 33.33.
        float percent = (value * 100.0f) / total;
        Log.e("PERCENT", "" + percent);
        return percent;
    }

    private void setupPieChart() {

        // The chart is display-only: no touch, no description, no labels on the slices (names
        // appear only in the legend) and no centre hole.
        pieChart.setTouchEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawEntryLabels(false);

        Legend l = pieChart.getLegend();

        l.setEnabled(true);
        pieChart.setDrawHoleEnabled(false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null, so updateLabels and drawPieChart may only run
        // while the view exists.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isInternetAvailable()) {
                // firstLoad turns false only in onResponse, so if the first call fails, the next
                // resume sends the "Open" request again; later resumes send nulls for mode,
                // permission, window and token.
                if (firstLoad) {
                    loadDashboard("Open", getSession().getUserId(), "Overview", 0, getSession().getToken());
                } else {
                    loadDashboard(null, null, null, 0, null);
                }
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_info_dashboard, container, false);
        setToolbarTitle(getBaseActivity().getString(R.string.DASHBOARD));
        // Binding must come before swipeRefresh and setupPieChart use their fields, which are null
        // until the binding assigns them.
        unbinder = ButterKnife.bind(this, view);
        swipeRefresh.setOnRefreshListener(this);
        setupPieChart();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onRefresh() {
        // Manual in-place refresh: re-fetch live totals + re-draw, never navigate.
        try {
            if (isInternetAvailable()) {
                // Refresh always sends "Reset" with the user id and token, whatever firstLoad
                // holds, and does not change firstLoad.
                loadDashboard("Reset", getSession().getUserId(), "Overview", 0, getSession().getToken());
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the swipe spinner at once because loadDashboard returns before the response;
        // showProgress reports the load instead.
        swipeRefresh.setRefreshing(false);
    }

    void onCLickAlert(View view) {
        // The handler only acts when screenInfo contains this code; otherwise the click is
        // ignored. Zero alerts shows a snackbar, otherwise AlertReport opens if there is a
        // connection.
        if (AppConstants.screenInfo.contains("1212")) {
            if (alerts == 0)
                Snackbar.make(view, getBaseActivity().getString(R.string.nodata_available), Snackbar.LENGTH_SHORT).show();
            else if (isInternetAvailable())
                startActivity(new Intent(getActivity(), AlertReport.class));
            else
                showNoInternet();
        }
    }


    /**
     * The internet check comes first, then the screen code check. Each card checks its own
     * counter, and on zero it shows a snackbar and returns before navigating.
     */
    public void onViewClicked(View view) {
        if (isInternetAvailable()) {
            if (AppConstants.screenInfo.contains("1243")) {
                Fragment fragment = new DashboardDetailFragment();
                getSession().setSearchFilter("");
                Bundle bundle = new Bundle();
                bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
                fragment.setArguments(bundle);

                // The binding routes only these five card ids here, so each click either returns
                // or sets a status.
                switch (view.getId()) {
                    case R.id.vg_running:
                        if (running == 0) {
                            AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                            return;
                        }
                        bundle.putString("status", "RUNNING");
                        break;
                    case R.id.vg_stop:
                        if (stop == 0) {
                            AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                            return;
                        }
                        bundle.putString("status", "STOP");
                        break;
                    case R.id.vg_idle:
                        if (idle == 0) {
                            AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                            return;
                        }
                        bundle.putString("status", "IDLE");
                        break;
                    case R.id.vg_no_data:
                        if (noData == 0) {
                            AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                            return;
                        }
                        // This card counts and requests only the status "NODATA".
                        bundle.putString("status", "NODATA");
                        break;
                    case R.id.vg_total:
                        // Uses displayedTotal rather than total, so after a non-SUCCESS response
                        // the total card shows the snackbar.
                        if (displayedTotal == 0) {
                            AppUtils.showSnackbar(view, getBaseActivity().getString(R.string.nodata_available));
                            return;
                        }
                        bundle.putString("status", "TOTAL");
                        break;
                }

                MainActivity mainActivity = MainActivity.getInstance();

                // The bundle carries IS_FROM_DASHBOARD and the chosen status to the vehicle status
                // screen.
                mainActivity.navigateTo(AppConstants.SCREEN_VEHICLE_STATUS, bundle, true);
            }

        } else {
            showNoInternet();
        }
    }
}
