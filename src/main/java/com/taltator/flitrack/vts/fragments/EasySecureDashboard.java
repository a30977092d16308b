/*
 * Shows vehicle counts by state (running, stop, inactive, idle, no data, total and alerts) and
 * opens a detail screen when a state is tapped. onCreateView binds the main views, fills one
 * IncludedLayout holder per state panel, sets the icons and the click and refresh listeners.
 * onResume and pull-to-refresh call refreshData, which calls loadDashboard. That method hides the
 * numbers behind a loading animation and requests the counts; the callback stores them in string
 * fields, and showDashboard redraws them. The same stored counts decide in onClick whether a panel
 * opens or shows a no-data snackbar, and needsReload chooses between a request with filter
 * parameters and one with nulls.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.res.ResourcesCompat;

import com.taltator.flitrack.vts.models.DashboardResponse;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EasySecureDashboard extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {


    AppCompatImageView ivHandStop;

    AppCompatImageView ivHandInactive;

    AppCompatImageView ivHandNoData;

    AppCompatImageView ivHandIdle;

    AppCompatImageView ivTotal;

    TextView tvTotal;

    View panelRunning;

    View panelMain;

    View panelStop;

    View panelInactive;

    View panelNoData;

    View panelIdle;

    ImageView ivAlert;

    TextView tvAlertCount;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Each holder is filled from its own panel view using the same child ids.
     */
    private IncludedLayout runningLayout;
    private IncludedLayout stopLayout;
    private IncludedLayout noDataLayout;
    private IncludedLayout idleLayout;
    private IncludedLayout inactiveLayout;

    private Unbinder unbinder;
    /**
     * Counts are kept as the server's strings, starting at "0". They persist between loads, so a
     * failed request redraws the last known values, and hasData compares them with "0".
     */
    private String stopCount = "0";
    private String runningCount = "0";
    private String inactiveCount = "0";
    private String idleCount = "0";
    private String noDataCount = "0";
    private String totalCount = "0";
    private String alertCount = "0";
    /**
     * True until a response arrives and set true again by pull-to-refresh; while true, refreshData
     * sends the filter parameters.
     */
    private boolean needsReload = true;


    /**
     * Holds the number text and the circle image of one state panel.
     */
    static class IncludedLayout {
        TextView tvData;

        ImageView iv2Circle;
    }


    public EasySecureDashboard() {
    }


    /**
     * Makes the numbers visible again and writes each count with its label. parseInt throws on
     * text that is not an integer, such as "12.0", so the callers wrap this call in catch blocks.
     */
    private void showDashboard() {
        runningLayout.tvData.setVisibility(View.VISIBLE);
        noDataLayout.tvData.setVisibility(View.VISIBLE);
        idleLayout.tvData.setVisibility(View.VISIBLE);
        inactiveLayout.tvData.setVisibility(View.VISIBLE);
        stopLayout.tvData.setVisibility(View.VISIBLE);
        tvTotal.setVisibility(View.VISIBLE);
        tvAlertCount.setVisibility(View.VISIBLE);

        getSession().setTotalVehicles(Integer.parseInt(totalCount));
        setCountText(tvTotal, totalCount, getBaseActivity().getString(R.string.total));
        setCountText(runningLayout.tvData, runningCount, getBaseActivity().getString(R.string.running));
        setCountText(inactiveLayout.tvData, inactiveCount, getBaseActivity().getString(R.string.inactive));
        setCountText(idleLayout.tvData, idleCount, getBaseActivity().getString(R.string.idle));
        setCountText(stopLayout.tvData, stopCount, getBaseActivity().getString(R.string.stop));
        setCountText(noDataLayout.tvData, noDataCount, getBaseActivity().getString(R.string.no_data));
        // The alert count is shown as plain text, without the enlarged number.
        tvAlertCount.setText(alertCount.concat("\n" + getBaseActivity().getString(R.string.alerts)));
    }

    // Shows the count in a larger size on the line above its label
    private void setCountText(TextView textView, String count, String str) {
        String count_str = count + "\n" + str;
        Spannable span = new SpannableString(count_str);
        // For count "12", the text is "12\n" followed by the label, and only indices 0 to 2 get
        // the 50 px size.
        span.setSpan(new AbsoluteSizeSpan(50), 0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    /**
     * The arguments are passed straight to getDashboardData; the animation and the hidden numbers
     * stay until one of the callbacks clears them.
     */
    private void loadDashboard(String mode, String permissionId, String window, int operation, String token) {

        Animation startAnimation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.dashboard_loading);
        panelMain.setAnimation(startAnimation);
        startAnimation.start();
        // The numbers stay hidden until showDashboard makes them visible again.
        runningLayout.tvData.setVisibility(View.INVISIBLE);
        noDataLayout.tvData.setVisibility(View.INVISIBLE);
        idleLayout.tvData.setVisibility(View.INVISIBLE);
        inactiveLayout.tvData.setVisibility(View.INVISIBLE);
        stopLayout.tvData.setVisibility(View.INVISIBLE);
        tvTotal.setVisibility(View.INVISIBLE);
        tvAlertCount.setVisibility(View.INVISIBLE);

        try {
            Call<DashboardResponse> call = getApiService().getDashboardData(
                    "getDashboardData", getSession().getUserId(), null,
                    false, mode, permissionId, window, operation, token);

            call.enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    getSession().setFilter("");
                    // Any response, even one with an error status, switches later refreshes to the
                    // null-parameter request.
                    needsReload = false;
                    // The views are unbound once the user has left the dashboard.
                    if (panelMain == null) return;
                    panelMain.clearAnimation();
                    Log.e("getDashboardData", "" + response.body());
                    try {
                        DashboardResponse dashboardResponse = response.body();

                        if (dashboardResponse != null) {
                            if (dashboardResponse.status.equals("SUCCESS")) {
                                // Only the first record is read, and an empty array redraws the
                                // previous counts. A missing key throws part-way through, so
                                // earlier fields may already hold new values when the catch shows
                                // "error".
                                if (dashboardResponse.data.size() > 0) {
                                    com.google.gson.JsonObject data = dashboardResponse.data.get(0);
                                    runningCount = data.get("RUNNING").getAsString();
                                    stopCount = data.get("STOP").getAsString();
                                    inactiveCount = data.get("INACTIVE").getAsString();
                                    idleCount = data.get("IDLE").getAsString();
                                    noDataCount = data.get("NODATA").getAsString();
                                    totalCount = data.get("TOTAL").getAsString();
                                    alertCount = data.get("ALERTS").getAsString();
                                }
                                showDashboard();
                            } else {
                                showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e_) {
                        Log.e("dashboard", "msg", e_);
                        showMessage("error");
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    Log.e("getDashboardData", "" + t.getMessage());
                    // needsReload is left unchanged here, so the next refresh makes the same
                    // choice of parameters.
                    if (panelMain == null) return;
                    panelMain.clearAnimation();
                    // Shows the stored counts again instead of leaving the hidden views blank.
                    try {
                        showDashboard();
                    } catch (Exception e_) {
                        Log.e("dashboard", "msg", e_);
                    }
                    // The error message appears even when showDashboard threw.
                    showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e_) {
            e_.printStackTrace();
        }
    }

    /**
     * Only the exact string "0" counts as empty; in that case a snackbar anchored to panelMain is
     * shown and false is returned.
     */
    private boolean hasData(String count) {
        if (count.equals("0")) {
            AppUtils.showSnackbar(panelMain, getBaseActivity().getString(R.string.nodata_available));
            return false;
        } else return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null if the view was never created.
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads; after the first response arrives, this uses the null-parameter
        // form.
        refreshData("Open");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.easy_secure_dashboard, container, false);
        unbinder = ButterKnife.bind(this, view);
        setToolbarTitle(getBaseActivity().getString(R.string.DASHBOARD));

        runningLayout = new IncludedLayout();
        stopLayout = new IncludedLayout();
        noDataLayout = new IncludedLayout();
        idleLayout = new IncludedLayout();
        inactiveLayout = new IncludedLayout();

        ButterKnife.bind(runningLayout, panelRunning);
        ButterKnife.bind(stopLayout, panelStop);
        ButterKnife.bind(noDataLayout, panelNoData);
        ButterKnife.bind(idleLayout, panelIdle);
        ButterKnife.bind(inactiveLayout, panelInactive);

        stopLayout.iv2Circle.setImageResource(R.drawable.hand_circle_blue);
        noDataLayout.iv2Circle.setImageResource(R.drawable.hand_circle_nodata);
        idleLayout.iv2Circle.setImageResource(R.drawable.hand_circle_idle);
        inactiveLayout.iv2Circle.setImageResource(R.drawable.hand_circle_inactive);

        ivHandIdle.setImageResource(R.drawable.hand_idle);
        ivHandNoData.setImageResource(R.drawable.hand_nodata);
        ivHandStop.setImageResource(R.drawable.hand_blue);
        ivHandInactive.setImageResource(R.drawable.hand_inactive);

        bindClickListeners();
        swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
        swipeRefresh.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Stores the context in the inherited activity field before the base class runs; a context
        // that is not a FragmentActivity throws ClassCastException.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Setting the flag first makes this refresh send "Reset" with the user id, "Overview" and
        // the project id.
        needsReload = true;
        refreshData("Reset");
        // The swipe spinner is stopped at once, and the panel animation shows the loading instead.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * reset is sent as the mode only while needsReload is true. For example, the first onResume
     * sends "Open"; after a response, resumes send nulls until a pull sends "Reset".
     */
    public void refreshData(String reset) {
        try {
            if (isInternetAvailable()) {
                // The first load and every pull-to-refresh send the filter parameters
                if (needsReload)
                    loadDashboard(reset, getSession().getUserId(), "Overview", 0, getSession().getProjectId());
                else loadDashboard(null, null, null, 0, null);
            } else {
                showNoInternet();
            }
        } catch (Exception e_) {
            e_.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped view is mapped to a status string, and navigation uses that string. Total
        // opens even with a zero count; the alert icon instead starts AlertReport after a
        // connectivity check and returns before navigating.
        Bundle args = new Bundle();
        String status = "";
        switch (v.getId()) {
            case R.id.iv_alert:
                if (hasData(alertCount)) {
                    if (com.taltator.flitrack.vts.extra.ConnectivityUtils.isConnected(getBaseActivity())) {
                        startActivity(new Intent(getBaseActivity(), AlertReport.class));
                    } else {
                        com.taltator.flitrack.vts.extra.ConnectivityUtils.showNoConnectionDialog(getBaseActivity());
                    }
                }
                return;
            case R.id.iv_total:
                status = "TOTAL";
                break;
            case R.id.panel_inactive:
                if (hasData(inactiveCount))
                    status = "INACTIVE";
                else return;
                break;
            case R.id.panel_running:
                if (hasData(runningCount))
                    status = "RUNNING";
                else return;
                break;
            case R.id.panel_stop:
                if (hasData(stopCount))
                    status = "STOP";
                else return;
                break;
            case R.id.panel_no_data:
                if (hasData(noDataCount))
                    status = "NODATA";
                else return;
                break;
            case R.id.panel_idle:
                if (hasData(idleCount))
                    status = "IDLE";
                else return;
                break;
            default:
                return;
        }

        args.putString("status", status);
        args.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        MainActivity.getInstance().navigateTo(AppConstants.SCREEN_VEHICLE_STATUS, args, true);
    }

    /**
     * The screenInfo codes decide which views react to taps. Without "1243", the total and the
     * state panels ignore taps, and without "1212" the alert icon does.
     */
    public void bindClickListeners() {
        if (AppConstants.screenInfo.contains("1243")) {
            ivTotal.setOnClickListener(this);
            panelRunning.setOnClickListener(this);
            panelInactive.setOnClickListener(this);
            panelIdle.setOnClickListener(this);
            panelStop.setOnClickListener(this);
            panelNoData.setOnClickListener(this);
        }
        if (AppConstants.screenInfo.contains("1212")) {
            ivAlert.setOnClickListener(this);
        }
    }
}
