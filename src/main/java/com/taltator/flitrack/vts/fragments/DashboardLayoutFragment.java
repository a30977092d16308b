/*
 * Shows the server's per-status counts and an alert count, written as single-line "count label"
 * text, with a progress indicator while the request runs. onCreateView binds the counters and
 * their container layouts and puts click listeners on the containers, then applyClickPermissions
 * removes those the user's permission codes do not allow. onResume and onRefresh call
 * loadDashboard, which hides the counters and enqueues the request. A SUCCESS reply copies the
 * first data row into the count strings, and updateCounts then shows them. onClick checks those
 * strings, or the shown alert text, before opening the status screen or the alert report.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import com.google.gson.JsonObject;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.ConnectivityUtils;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.reports.AlertReport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardLayoutFragment extends com.taltator.flitrack.vts.widgets.BaseFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * alertLabel is hidden and shown together with the counters, so the alert number never appears
     * without its label.
     */
    private TextView totalText, runningText, stopText, inactiveText, idleText, noDataText, alertText, alertLabel;
    private RelativeLayout alertLayout;
    /**
     * These containers take the clicks here; the text views inside them have no listeners.
     */
    private ViewGroup totalLayout, stopLayout, inactiveLayout, idleLayout, noDataLayout, runningLayout;


    /**
     * Raw count strings from the last successful reply, starting at "0" so early clicks show the
     * no-data snackbar.
     */
    private String stopCount = "0";
    private String runningCount = "0";

    private String inactiveCount = "0";
    private String idleCount = "0";
    private String noDataCount = "0";
    private String totalCount = "0";
    private String alertCount = "0";
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Chooses "Open" in onResume until any onResponse arrives. onFailure does not clear it.
     */
    private boolean firstLoad = true;

    /**
     * Parses only the total, for the session, and does so before any text is set. A non-integer
     * total throws, leaving the counters visible with their old text. Each label is "count label",
     * for example "12 Running"; the alert shows just its number, because alertLabel holds its
     * caption.
     */
    private void updateCounts() {
        totalText.setVisibility(View.VISIBLE);
        runningText.setVisibility(View.VISIBLE);
        idleText.setVisibility(View.VISIBLE);
        inactiveText.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.VISIBLE);
        stopText.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.VISIBLE);
        alertLabel.setVisibility(View.VISIBLE);
        getSession().setTotalCount(Integer.parseInt(totalCount));

        totalText.setText(String.valueOf(totalCount).concat(" ").concat(getAppContext().getString(R.string.total)));
        runningText.setText(String.valueOf(runningCount).concat(" ").concat(getAppContext().getString(R.string.running)));
        idleText.setText(String.valueOf(idleCount).concat(" ").concat(getAppContext().getString(R.string.idle)));
        inactiveText.setText(String.valueOf(inactiveCount).concat(" ").concat(getAppContext().getString(R.string.inactive)));
        noDataText.setText(String.valueOf(noDataCount).concat(" ").concat(getAppContext().getString(R.string.no_data)));
        stopText.setText(String.valueOf(stopCount).concat(" ").concat(getAppContext().getString(R.string.stop)));
        alertText.setText(alertCount);
    }


    /**
     * The parameters go straight to getDashboardData, after the fixed action name, the session
     * user id, null and false. Every path in both callbacks ends with showProgress(false).
     */
    private void loadDashboard(String mode, String permissionId, String window, int operation, String token) {

        totalText.setVisibility(View.INVISIBLE);
        runningText.setVisibility(View.INVISIBLE);
        idleText.setVisibility(View.INVISIBLE);
        inactiveText.setVisibility(View.INVISIBLE);
        noDataText.setVisibility(View.INVISIBLE);
        stopText.setVisibility(View.INVISIBLE);
        alertText.setVisibility(View.INVISIBLE);
        alertLabel.setVisibility(View.INVISIBLE);
        showProgress(true);
        try {
            getApiService().getDashboardData("getDashboardData", getSession().getUserId(), null, false, mode, permissionId, window, operation, token).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    // Filter and firstLoad are cleared on any HTTP reply, even a null body or a
                    // non-SUCCESS status. After that, onResume sends the all-null request.
                    getSession().setFilter("");
                    firstLoad = false;
                    Log.e("getDashboardData", String.valueOf(response.body()));

                    try {
                        DashboardResponse res = response.body();
                        if (res != null) {
                            if (res.status.equals("SUCCESS")) {
                                // Hidden before the counts are read, and the catch below hides it
                                // again. A missing key or a bad total therefore never leaves the
                                // indicator on.
                                showProgress(false);

                                // An empty data list redraws the previous counts. A missing key
                                // throws after any earlier fields were already overwritten.
                                if (res.data.size() > 0) {
                                    JsonObject rData = res.data.get(0);
                                    runningCount = rData.get("RUNNING").getAsString();
                                    stopCount = rData.get("STOP").getAsString();
                                    inactiveCount = rData.get("INACTIVE").getAsString();
                                    idleCount = rData.get("IDLE").getAsString();
                                    noDataCount = rData.get("NODATA").getAsString();
                                    totalCount = rData.get("TOTAL").getAsString();
                                    alertCount = rData.get("ALERTS").getAsString();
                                }
                                updateCounts();
                            } else {
                                showError(getAppContext().getString(R.string.oops_something_wrong_server));
                                showProgress(false);
                            }
                        } else {
                            showError(getAppContext().getString(R.string.oops_something_wrong_server));
                            showProgress(false);

                        }
                    } catch (Exception e) {
                        Log.e("dashboard", "msg", e);
                        showError("error");
                        showProgress(false);

                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    Log.e("getDashboardData", "" + t.getMessage());
                    showError(getAppContext().getString(R.string.oops_something_wrong_server));
                    showProgress(false);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for exactly "0", and shows the snackbar on the given view. Each status
     * passes its own text view; the alert passes its layout.
     */
    private boolean checkHasData(View view, final String msg) {
        if (msg.equals("0")) {
            AppUtils.showSnackbar(view, getAppContext().getString(R.string.nodata_available));
            return false;
        }
        return true;
    }

    /**
     * Runs on every resume. It sends "Open" with the user id, "Overview" and the device id until a
     * reply arrives, then nulls for all four strings.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isInternetAvailable()) {
                if (firstLoad)
                    loadDashboard("Open", getSession().getUserId(), "Overview", 0, getSession().getDeviceId());
                else
                    loadDashboard(null, null, null, 0, null);
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lay_dashboard_sigvtsngt, container, false);

        // Sets the title only while attached and only if the host has a support action bar. The
        // cast assumes an AppCompatActivity host.
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.DASHBOARD);
            }
        }

        // Views are looked up and listeners set every time, online or not. The inflated
        // view is returned either way.
        {
            alertLayout = (RelativeLayout) view.findViewById(R.id.imgAlert);
            totalText = (TextView) view.findViewById(R.id.txtTotal);
            runningText = (TextView) view.findViewById(R.id.txtRunning);
            idleText = (TextView) view.findViewById(R.id.txtIdle);
            inactiveText = (TextView) view.findViewById(R.id.txtInactive);
            noDataText = (TextView) view.findViewById(R.id.txtNodata);
            stopText = (TextView) view.findViewById(R.id.txtStop);
            alertText = (TextView) view.findViewById(R.id.txtDasAlert);
            alertLabel = (TextView) view.findViewById(R.id.lblAlert);

            totalLayout = (ViewGroup) view.findViewById(R.id.rl_Total);
            runningLayout = (ViewGroup) view.findViewById(R.id.rl_running);
            stopLayout = (ViewGroup) view.findViewById(R.id.rl_stop);
            inactiveLayout = (ViewGroup) view.findViewById(R.id.rl_inactive);
            idleLayout = (ViewGroup) view.findViewById(R.id.rl_idle);
            noDataLayout = (ViewGroup) view.findViewById(R.id.rl_nodata);

            totalLayout.setOnClickListener(this);
            runningLayout.setOnClickListener(this);
            idleLayout.setOnClickListener(this);
            inactiveLayout.setOnClickListener(this);
            noDataLayout.setOnClickListener(this);
            stopLayout.setOnClickListener(this);
            alertLayout.setOnClickListener(this);

            // If the layout has no refresh view, onRefresh is never wired up.
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
            if (swipeRefresh != null) {
                swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                        ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                        ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
                swipeRefresh.setOnRefreshListener(this);
            }

            // Must run after the listeners above are set, because it only clears them.
            applyClickPermissions();
        }
        return view;

    }


    @Override
    public void onAttach(Context act) {
        // Stores the inherited mActivity before the base attach. The cast throws if the context is
        // not a FragmentActivity.
        mActivity = (FragmentActivity) act;
        super.onAttach(act);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onRefresh() {
        try {
            if (isInternetAvailable()) {
                // Always sends "Reset", whatever firstLoad is.
                loadDashboard("Reset", getSession().getUserId(), "Overview", 0, getSession().getDeviceId());
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The spinner stops once the request is queued. The progress indicator shown by
        // loadDashboard covers the wait for the reply.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(final View v) {

        Bundle bundle = new Bundle();
        String status;
        // The dashboard flag is added before the switch, so it is in every bundle that reaches
        // navigateTo.
        bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);

        switch (v.getId()) {

            // Total has no zero check and opens even when it is "0".
            case R.id.rl_Total:
                status = "TOTAL";
                break;
            case R.id.rl_running:
                if (!checkHasData(runningText, runningCount))
                    return;

                status = "RUNNING";
                break;
            case R.id.rl_stop:
                if (!checkHasData(stopText, stopCount))
                    return;

                status = "STOP";
                break;
            case R.id.rl_inactive:
                if (!checkHasData(inactiveText, inactiveCount))
                    return;

                status = "INACTIVE";
                break;
            case R.id.rl_nodata:
                if (!checkHasData(noDataText, noDataCount))
                    return;

                status = "NODATA";
                break;

            case R.id.txtDasAlert:
            case R.id.imgAlert:
                // Uses the trimmed text currently shown in alertText, not alertCount. After
                // updateCounts the two hold the same value; before any reply it is whatever text
                // the layout gives the view.
                if (!checkHasData(alertLayout, alertText.getText().toString().trim()))
                    return;
                if (ConnectivityUtils.isConnected(getAppContext())) {
                    startActivity(new Intent(getAppContext(), AlertReport.class));
                } else {
                    ConnectivityUtils.showNoConnectionDialog(getAppContext());
                }
                return;

            case R.id.rl_idle:
                if (!checkHasData(idleText, idleCount))
                    return;

                status = "IDLE";
                break;
            default:
                return;
        }
        bundle.putString("status", status);
        MainActivity.getInstance().navigateTo(AppConstants.SCREEN_VEHICLE_STATUS, bundle, true);

    }

    // Removes click handling when the user lacks the matching permission code.
    public void applyClickPermissions() {
        // Without code "1243", the six status containers lose their listeners.
        if (!AppConstants.screenInfo.contains("1243")) {
            totalLayout.setOnClickListener(null);
            runningLayout.setOnClickListener(null);
            idleLayout.setOnClickListener(null);
            inactiveLayout.setOnClickListener(null);
            noDataLayout.setOnClickListener(null);
            stopLayout.setOnClickListener(null);

        }
        // Without code "1212", the alert layout loses its listener.
        if (!AppConstants.screenInfo.contains("1212")) {
            alertLayout.setOnClickListener(null);
        }
    }
}
