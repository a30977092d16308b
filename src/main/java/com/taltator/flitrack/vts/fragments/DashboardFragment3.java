/*
 * Shows the server's per-status counts (total, running, idle, inactive, stop, no data) and an
 * alert count, each as a two-line label with the number enlarged. onCreateView binds the counters
 * and their containers and sets listeners, then applyClickPermissions removes those the user's
 * permission codes do not allow. onResume and onRefresh call loadDashboard, which hides the
 * counters and sends the request. A SUCCESS reply copies the first data row into the count
 * strings, and updateCounts then redraws the counters from them. onClick reads the same strings to
 * decide whether to open the status screen, open the alert report or show a no-data snackbar.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.taltator.flitrack.vts.widgets.VerticalTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment3 extends com.taltator.flitrack.vts.widgets.BaseFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * loadDashboard hides all seven counters and only updateCounts shows them again, so they stay
     * invisible after a failed, rejected or unreadable reply until a later request succeeds.
     */
    private TextView totalText, runningText, stopText, inactiveText, idleText, alertText;
    private View alertView;
    private TextView noDataText;
    private View rootView;
    /**
     * Counts are the raw strings from the last successful reply. Each starts at "0", so a click
     * before any reply shows the no-data snackbar for every status except total.
     */
    private String stopCount1 = "0";
    private String runningCount1 = "0";
    private String inactiveCount1 = "0";
    private String idleCount1 = "0";
    private String noDataCount1 = "0";
    private String totalCount1 = "0";
    private String alertCount1 = "0";
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Stays true until the first onResponse and picks the "Open" request in onResume. onFailure leaves
     * it true, so a failed first call is sent as "Open" again.
     */
    private boolean firstLoad = true;

    /**
     * Shows every counter and rewrites its label from the stored strings. Only the total is parsed
     * as a number, and that number goes to the session.
     */
    private void updateCounts() {
        totalText.setVisibility(View.VISIBLE);
        runningText.setVisibility(View.VISIBLE);
        idleText.setVisibility(View.VISIBLE);
        inactiveText.setVisibility(View.VISIBLE);
        stopText.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.VISIBLE);
        alertText.setText(alertCount1);
        // Runs after the counters are made visible but before any label is rewritten. A total that
        // is not an integer, such as "12a", throws here; the counters then stay visible with their
        // previous labels, and the exception reaches the catch in onResponse.
        getSession().setTotalCount(Integer.parseInt(totalCount1));

        setCountText(totalText, totalCount1, getAppContext().getString(R.string.total));
        setCountText(runningText, runningCount1, getAppContext().getString(R.string.running));
        setCountText(inactiveText, inactiveCount1, getAppContext().getString(R.string.inactive));
        setCountText(idleText, idleCount1, getAppContext().getString(R.string.idle));
        setCountText(stopText, stopCount1, getAppContext().getString(R.string.stop));
        setCountText(alertText, alertCount1, getAppContext().getString(R.string.alert));
        setCountText(noDataText, noDataCount1, getBaseActivity().getString(R.string.no_data));

    }

    /**
     * Builds "count\nlabel" and enlarges only the count. For countNo "12" and label "Running" the
     * content is "12\nRunning", and the 50-pixel size span covers indices 0 to 2, so the label
     * keeps the view's own text size.
     */
    private void setCountText(TextView countView, String countNo, String typeLabel) {
        String content = countNo + "\n" + typeLabel;
        Spannable span = new SpannableString(content);
        span.setSpan(new AbsoluteSizeSpan(50), 0, countNo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        countView.setText(span);
    }

    /**
     * The five arguments go straight to getDashboardData, after the fixed action name, the session
     * user id, null and false. The call is enqueued, so the method returns before any reply, and
     * the callbacks below do all the updating.
     */
    private void loadDashboard(String mode, String permissionId, String window, int operation, String token) {

        totalText.setVisibility(View.INVISIBLE);
        runningText.setVisibility(View.INVISIBLE);
        idleText.setVisibility(View.INVISIBLE);
        inactiveText.setVisibility(View.INVISIBLE);
        stopText.setVisibility(View.INVISIBLE);
        alertText.setVisibility(View.INVISIBLE);
        noDataText.setVisibility(View.INVISIBLE);
        try {
            getApiService().getDashboardData("getDashboardData", getSession().getUserId(), null, false, mode, permissionId, window, operation, token).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    // Cleared on any HTTP reply, including a null body or a non-SUCCESS status, so
                    // the next onResume sends the all-null request instead of "Open".
                    firstLoad = false;
                    getSession().setFilter("");
                    Log.e("getDashboardData", String.valueOf(response.body()));

                    try {
                        DashboardResponse res = response.body();
                        if (res != null) {
                            // A null status throws here, and the catch below shows "error".
                            if (res.status.equals("SUCCESS")) {

                                // An empty data list keeps the previous counts and still redraws
                                // them. A missing key makes get return null and throws. Fields
                                // assigned before that key keep their new values, and the catch
                                // shows "error".
                                if (res.data.size() > 0) {
                                    JsonObject rData = res.data.get(0);
                                    runningCount1 = rData.get("RUNNING").getAsString();
                                    stopCount1 = rData.get("STOP").getAsString();
                                    inactiveCount1 = rData.get("INACTIVE").getAsString();
                                    idleCount1 = rData.get("IDLE").getAsString();
                                    noDataCount1 = rData.get("NODATA").getAsString();
                                    totalCount1 = rData.get("TOTAL").getAsString();
                                    alertCount1 = rData.get("ALERTS").getAsString();
                                }
                                updateCounts();
                            } else {
                                showError(getAppContext().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showError(getAppContext().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        Log.e("dashboard", "msg", e);
                        showError("error");
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // Counters stay hidden and firstLoad stays true.
                    Log.e("getDashboardData", "" + t.getMessage());
                    showError(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the count is exactly "0". Values such as "00" or "" pass. The
     * snackbar is always anchored on alertView, whichever counter was clicked.
     */
    private boolean checkHasData(final String msg) {
        if (msg.equals("0")) {
            AppUtils.showSnackbar(alertView, getAppContext().getString(R.string.nodata_available));
            return false;
        }
        return true;
    }

    /**
     * Runs on every resume, including the return from AlertReport or the status screen. The first
     * request sends "Open" with the user id, "Overview" and the device id. Later ones send nulls
     * for all four strings.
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

        View view = inflater.inflate(R.layout.samtracker_dashboard, container, false);
        // Kept so that applyClickPermissions can look up the container views again; it must be set
        // before that call.
        rootView = view;
        setToolbarTitle(getBaseActivity().getString(R.string.DASHBOARD));

        totalText = (TextView) view.findViewById(R.id.txtTotal);
        runningText = (TextView) view.findViewById(R.id.txtRunning);
        idleText = (TextView) view.findViewById(R.id.txtIdle);
        inactiveText = (TextView) view.findViewById(R.id.txtInactive);
        // This support-number view is only given the asset font below. It gets no listener and no
        // count.
        TextView textView = (VerticalTextView) view.findViewById(R.id.tv_support_no);
        stopText = (TextView) view.findViewById(R.id.txtStop);
        alertText = (TextView) view.findViewById(R.id.txtDasAlert);
        noDataText = (TextView) view.findViewById(R.id.txtNodata);
        alertView = view.findViewById(R.id.view_alert);
        View view_total = view.findViewById(R.id.view_total);
        View view_stop = view.findViewById(R.id.view_stop);
        View view_inactive = view.findViewById(R.id.view_inactive);
        View view_running = view.findViewById(R.id.view_running);
        View view_idle = view.findViewById(R.id.view_idle);

        totalText.setOnClickListener(this);
        runningText.setOnClickListener(this);
        idleText.setOnClickListener(this);
        inactiveText.setOnClickListener(this);
        stopText.setOnClickListener(this);
        view_total.setOnClickListener(this);
        alertView.setOnClickListener(this);
        view_stop.setOnClickListener(this);
        view_inactive.setOnClickListener(this);
        view_running.setOnClickListener(this);
        view_idle.setOnClickListener(this);
        noDataText.setOnClickListener(this);

        // Without a refresh view in the layout, no listener is set and onRefresh is never called.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            swipeRefresh.setOnRefreshListener(this);
        }

        Typeface font = Typeface.createFromAsset(getAppContext().getAssets(), "BankGthd.ttf");
        textView.setTypeface(font);
        // Must follow every setOnClickListener call above, because it only clears listeners. A
        // listener set after it would bring the click back.
        applyClickPermissions();

        return view;

    }


    @Override
    public void onAttach(Context act) {
        // Assigns the inherited mActivity before the base attach. The cast throws
        // ClassCastException if the context is not a FragmentActivity.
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
                loadDashboard("Reset", getSession().getUserId(), "Overview", 0, getSession().getDeviceId());
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the spinner as soon as the request is queued, not when the reply arrives.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(final View v) {

        // Each status case either returns early or assigns status, so the code after the switch
        // only runs with a status to pass to the status screen.
        Bundle bundle = new Bundle();
        String status;
        switch (v.getId()) {
            case R.id.txtRunning:
            case R.id.view_running:
                if (!checkHasData(runningCount1))
                    return;

                status = "RUNNING";
                break;
            case R.id.txtStop:
            case R.id.view_stop:
                if (!checkHasData(stopCount1))
                    return;

                status = "STOP";
                break;
            case R.id.txtInactive:
            case R.id.view_inactive:
                if (!checkHasData(inactiveCount1))
                    return;

                status = "INACTIVE";
                break;
            // No-data has a text view id here but no container case.
            case R.id.txtNodata:
                if (!checkHasData(noDataCount1))
                    return;

                status = "NODATA";
                break;
            case R.id.view_alert:
                // Checks alertCount1, not the text shown in alertText.
                if (!checkHasData(alertCount1))
                    return;
                if (ConnectivityUtils.isConnected(getAppContext())) {
                    startActivity(new Intent(getAppContext(), AlertReport.class));
                } else {
                    ConnectivityUtils.showNoConnectionDialog(getAppContext());
                }
                return;


            case R.id.txtIdle:
            case R.id.view_idle:
                if (!checkHasData(idleCount1))
                    return;

                status = "IDLE";
                break;
            // Total skips the zero check, so it opens the status screen even when the total is
            // "0".
            case R.id.txtTotal:
            case R.id.view_total:

                status = "TOTAL";
                break;
            default:
                return;
        }
        bundle.putString("status", status);
        bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        MainActivity.getInstance().navigateTo(AppConstants.SCREEN_VEHICLE_STATUS, bundle, true);

    }

    // Removes click handling when the user lacks the matching permission code.
    public void applyClickPermissions() {
        // Without code "1243", the status counters and their five containers lose their listeners,
        // and so does noDataText.
        if (!AppConstants.screenInfo.contains("1243")) {
            totalText.setOnClickListener(null);
            runningText.setOnClickListener(null);
            idleText.setOnClickListener(null);
            inactiveText.setOnClickListener(null);
            stopText.setOnClickListener(null);
            noDataText.setOnClickListener(null);
            rootView.findViewById(R.id.view_total).setOnClickListener(null);
            rootView.findViewById(R.id.view_running).setOnClickListener(null);
            rootView.findViewById(R.id.view_idle).setOnClickListener(null);
            rootView.findViewById(R.id.view_inactive).setOnClickListener(null);
            rootView.findViewById(R.id.view_stop).setOnClickListener(null);
        }
        // Without code "1212", only the alert container loses its listener. alertText never had
        // one.
        if (!AppConstants.screenInfo.contains("1212")) {
            alertView.setOnClickListener(null);
        }

    }
}
