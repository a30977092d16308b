/*
 * Shows fleet counts per vehicle status, namely total, running, idle, inactive, no data and stop,
 * plus an alert count, all from the dashboard API. loadDashboardData hides the counters and
 * animates a loading image. On a SUCCESS reply it copies the first data row into the count fields,
 * and populateViews writes each one back as a two-line label with the number enlarged. Tapping a
 * counter with a nonzero count opens the vehicle status screen for that status, and tapping the
 * alert image opens AlertReport. applyClickRestrictions removes these listeners when screenInfo
 * lacks the needed codes.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.ConnectivityUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Response;

public class DashboardFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The counts keep the server's strings, and each starts at "0". isDataAvailable compares them
     * with "0", and populateViews parses totalCount as an int.
     */
    private String stopCount = "0";
    private String runningCount = "0";
    private String inactiveCount = "0";
    private String idleCount = "0";
    private String noDataCount = "0";
    private String totalCount = "0";
    private String alertCount = "0";
    /**
     * Stays true until the first response arrives, whether or not it succeeded. A failed request
     * leaves it true, so the next onResume sends "Open" again.
     */
    private boolean firstLoad = true;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView circleImage, alertImage;
    /**
     * noDataView here is the "no data" counter, unlike the message view of the same name in
     * DashboardDetailFragment.
     */
    private TextView totalView, runningView, idleView, inactiveView, noDataView, stopView, alertCountView, alertLabelView;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Each resume refetches the counts. The request type depends on firstLoad, which onResponse
     * clears.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Only the first successful round trip switches later calls to the
        // null-parameter request.
        try {
            if (isInternetAvailable()) {
                if (firstLoad) {
                    // Show "Open" status for first-time load
                    loadDashboardData("Open", getSession().getPermissionId(), "Overview", 0, getSession().getToken());
                } else {
                    // Later loads send no status
                    loadDashboardData(null, null, null, 0, null);
                }
            } else {
                showNoInternet();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        try {
            if (isInternetAvailable()) {
                loadDashboardData("Reset", getSession().getPermissionId(), "Overview", 0, getSession().getToken());
            } else {
                showNoInternet();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The swipe spinner stops at once; the rotating circle image shows that a load is in
        // progress.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dashboard, container, false);
        // The title is set from the string resource every time the view is created.
        setToolbarTitle(getBaseActivity().getString(R.string.DASHBOARD));

        circleImage = view.findViewById(R.id.imgCircle);
        alertImage = view.findViewById(R.id.imgAlert);
        totalView = view.findViewById(R.id.txtTotal);
        runningView = view.findViewById(R.id.txtRunning);
        idleView = view.findViewById(R.id.txtIdle);
        inactiveView = view.findViewById(R.id.txtInactive);
        noDataView = view.findViewById(R.id.txtNodata);
        stopView = view.findViewById(R.id.txtStop);
        alertCountView = view.findViewById(R.id.txtDasAlert);
        alertLabelView = view.findViewById(R.id.lblAlert);

        totalView.setOnClickListener(this);
        runningView.setOnClickListener(this);
        idleView.setOnClickListener(this);
        inactiveView.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        stopView.setOnClickListener(this);
        // alertCountView gets no listener here, so only the image opens the alert report.
        alertImage.setOnClickListener(this);

        // Find SwipeRefreshLayout
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(
                    ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapYellow, null)
            );
            swipeRefresh.setOnRefreshListener(this);
        }
        // Must run after the listeners are set, because it can only remove them.
        applyClickRestrictions();

        return view;
    }

    /**
     * Counters whose count is "0" show a snackbar and stop there. The total counter always
     * navigates, whatever its count.
     */
    public void onClick(View v) {
        String status = "";
        Bundle args = new Bundle();
        switch (v.getId()) {
            case R.id.txtTotal:
                status = "TOTAL";
                break;
            case R.id.txtRunning:
                if (isDataAvailable(runningCount)) {
                    status = "RUNNING";
                } else return;
                break;
            case R.id.txtIdle:
                if (isDataAvailable(idleCount)) {
                    status = "IDLE";
                } else return;
                break;
            case R.id.txtInactive:
                if (isDataAvailable(inactiveCount)) {
                    status = "INACTIVE";
                } else return;
                break;
            case R.id.txtNodata:
                if (isDataAvailable(noDataCount)) {
                    status = "NODATA";
                } else return;
                break;
            case R.id.txtStop:
                if (isDataAvailable(stopCount)) {
                    status = "STOP";
                } else return;
                break;
            case R.id.txtDasAlert:
            case R.id.imgAlert:
                // The alert check reads the text shown in alertCountView, trimmed, rather than the
                // alertCount field; both are equal after populateViews.
                if (isDataAvailable(alertCountView.getText().toString().trim()))
                    if (ConnectivityUtils.isConnected(getBaseActivity()))
                        startActivity(new Intent(getBaseActivity(), AlertReport.class));
                    else ConnectivityUtils.showNoConnectionDialog(getBaseActivity());
                // The alert path returns here so it never reaches the status navigation below.
                return;
            default:
                return;
        }

        // DashboardDetailFragment reads "status" as its vehicle category, and
        // IS_FROM_DASHBOARD=true makes it switch the navigation icon while it is shown.
        args.putString("status", status);
        args.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        MainActivity.getInstance().navigateTo(AppConstants.SCREEN_VEHICLE_STATUS, args, true);
    }

    @Override
    public void onAttach(Context context) {
        // The inherited activity field is set before super.onAttach runs.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Reverses the hiding done in loadDashboardData. When the reply had no rows, the previous
     * counts, or the initial "0"s, are shown again.
     */
    private void populateViews() {
        totalView.setVisibility(View.VISIBLE);
        runningView.setVisibility(View.VISIBLE);
        idleView.setVisibility(View.VISIBLE);
        inactiveView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.VISIBLE);
        stopView.setVisibility(View.VISIBLE);
        alertCountView.setVisibility(View.VISIBLE);
        alertLabelView.setVisibility(View.VISIBLE);

        alertCountView.setText(alertCount);
        // parseInt throws if TOTAL is not a plain integer. Because this runs inside onResponse's
        // try, that shows "error" with the counters still visible.
        getSession().setVehicleCount(Integer.parseInt(totalCount));

        setCountText(totalView, totalCount, getBaseActivity().getString(R.string.total));
        setCountText(runningView, runningCount, getBaseActivity().getString(R.string.running));
        setCountText(inactiveView, inactiveCount, getBaseActivity().getString(R.string.inactive));
        setCountText(idleView, idleCount, getBaseActivity().getString(R.string.idle));
        setCountText(stopView, stopCount, getBaseActivity().getString(R.string.stop));
        setCountText(noDataView, noDataCount, getBaseActivity().getString(R.string.no_data));
    }

    /**
     * Builds the count, a newline and the label, with the count drawn at an absolute size of 50
     * pixels. Example: count "12" with label "Total" gives "12\nTotal", and the size span covers
     * [0, 2).
     */
    private void setCountText(TextView view, String count, String label) {
        String str = count + "\n" + label;
        Spannable ss = new SpannableString(str);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(50);
        ss.setSpan(sizeSpan, 0, count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(ss);
    }

    /**
     * The counters are hidden until populateViews runs; after a failed or non-SUCCESS reply they
     * stay hidden while the circle stops animating.
     */
    private void loadDashboardData(String status, String permissionId, String windowName, int operation, String token) {
        Animation anim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.dashboard_loading);
        circleImage.setAnimation(anim);
        anim.start();
        totalView.setVisibility(View.INVISIBLE);
        runningView.setVisibility(View.INVISIBLE);
        idleView.setVisibility(View.INVISIBLE);
        inactiveView.setVisibility(View.INVISIBLE);
        noDataView.setVisibility(View.INVISIBLE);
        stopView.setVisibility(View.INVISIBLE);
        alertCountView.setVisibility(View.INVISIBLE);
        alertLabelView.setVisibility(View.INVISIBLE);
        try {
            // Nine arguments here: no category (null) and report mode false, followed by the same
            // action status, permission id, window name, operation and token used by the detail
            // screen.
            retrofit2.Call<DashboardResponse> call = getApiService().getDashboardData("getDashboardData",
                    getSession().getUserId(),
                    null,
                    false,
                    status,
                    permissionId,
                    windowName,
                    operation,
                    token);
            call.enqueue(new retrofit2.Callback<DashboardResponse>() {
                @Override
                public void onResponse(retrofit2.Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    // Set on any reply, including an error body, so only a transport failure keeps
                    // the next resume on the "Open" request.
                    firstLoad = false;
                    getSession().setFilter("");
                    circleImage.clearAnimation();
                    Log.e("getDashboardData", String.valueOf(response.body()));
                    try {
                        DashboardResponse dashboard = response.body();
                        if (dashboard != null) {
                            if (dashboard.status.equals("SUCCESS")) {
                                if (dashboard.data.size() > 0) {
                                    // Only the first row is read. All seven keys must be present,
                                    // or get() returns null and the catch shows "error".
                                    com.google.gson.JsonObject row = dashboard.data.get(0);
                                    runningCount = row.get("RUNNING").getAsString();
                                    stopCount = row.get("STOP").getAsString();
                                    inactiveCount = row.get("INACTIVE").getAsString();
                                    idleCount = row.get("IDLE").getAsString();
                                    noDataCount = row.get("NODATA").getAsString();
                                    totalCount = row.get("TOTAL").getAsString();
                                    alertCount = row.get("ALERTS").getAsString();
                                }
                                populateViews();
                            } else showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        } else showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                    } catch (Exception ex) {
                        Log.e("dashboard", "msg", ex);
                        showMessage("error");
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<DashboardResponse> call, Throwable t) {
                    circleImage.clearAnimation();
                    Log.e("getDashboardData", "" + t.getMessage());
                    showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the exact string "0" counts as empty; any other value passes and lets the tap through.
     */
    private boolean isDataAvailable(String data) {
        if (data.equals("0")) {
            AppUtils.showSnackbar(circleImage, getBaseActivity().getString(R.string.nodata_available));
            return false;
        } else return true;
    }

    /**
     * Without "1243" (the permission code DashboardDetailFragment uses for status lists) the six
     * counters lose their click listeners. Without "1212" the alert image loses its listener.
     */
    public void applyClickRestrictions() {
        if (!AppConstants.screenInfo.contains("1243")) {
            totalView.setOnClickListener(null);
            runningView.setOnClickListener(null);
            idleView.setOnClickListener(null);
            inactiveView.setOnClickListener(null);
            noDataView.setOnClickListener(null);
            stopView.setOnClickListener(null);
        }
        if (!AppConstants.screenInfo.contains("1212")) {
            alertImage.setOnClickListener(null);
        }
    }

}
