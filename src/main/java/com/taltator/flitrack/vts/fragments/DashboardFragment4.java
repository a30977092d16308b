/*
 * Shows a dashboard of vehicle counts by status (running, stop, idle, inactive, no data) plus an
 * alert count, loaded from the server. onResume and onRefresh call fetchDashboardData, which hides
 * the count views and sends the request. A successful reply stores the counts in the string fields
 * and calls showDashboardCounts to show them again. The circle menu reads those stored counts, and
 * the alert icon reads the shown alert text, to decide whether to open the vehicle status screen
 * or the alert report. initialLoad is shared between onResume and the response callback and picks
 * which request onResume sends.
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
import android.widget.ImageView;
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
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.circleMenu.CircleMenuView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment4 extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Counts are kept as the server's strings and start at "0", so before the first successful
     * reply every status tap in the circle menu reports no data.
     */
    private String stopCount = "0";
    private String runningCount = "0";
    private String inactiveCount = "0";
    private String idleCount = "0";
    private String nodataCount = "0";
    private String alertsCount = "0";
    private TextView textRunning;
    private TextView textIdle;
    private TextView textInactive;
    private TextView textNodata;
    private TextView textStop;
    private TextView textDashAlert;
    private TextView lblAlert;
    private ImageView imgAlert;
    /**
     * Decides which request onResume sends. It is cleared only in onResponse, so after an onFailure the
     * next onResume still sends the "Open" request.
     */
    private boolean initialLoad = true;
    private SwipeRefreshLayout swipeRefresh;

    private CircleMenuView circleMenu;

    /**
     * Rights are checked against screenInfo on each tap, not once at setup. Positions 0 to 4 map
     * to the five statuses in the order shown, and any other position does nothing.
     */
    private void setupCircleMenu() {
        circleMenu.setEventListener(new CircleMenuView.OnMenuItemSelectedListener() {

            @Override
            public void onMenuItemSelected(CircleMenuView view, int position) {
                Bundle bundle = new Bundle();
                String status;
                // The right is checked before the position, so a user without it gets no snackbar
                // either, even when a count is zero.
                if (!AppConstants.screenInfo.contains("1243")) return;

                switch (position) {
                    case 0: // Running
                        if (!checkHasData(runningCount)) return;
                        status = "RUNNING";
                        break;
                    case 1: // Stop
                        if (!checkHasData(stopCount)) return;
                        status = "STOP";
                        break;
                    case 2: // Idle
                        if (!checkHasData(idleCount)) return;
                        status = "IDLE";
                        break;
                    case 3: // Inactive
                        if (!checkHasData(inactiveCount)) return;
                        status = "INACTIVE";
                        break;
                    case 4: // Nodata
                        if (!checkHasData(nodataCount)) return;
                        status = "NODATA";
                        break;
                    default:
                        return;
                }

                // The target screen receives the status text and the IS_FROM_DASHBOARD flag set to
                // true; for example, position 1 sends "STOP".
                bundle.putString("status", status);
                bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
                MainActivity.getInstance().navigateTo(AppConstants.SCREEN_VEHICLE_STATUS, bundle, true);
            }
        });
    }

    /**
     * Undoes the hiding done at the start of fetchDashboardData. It runs only after a SUCCESS
     * reply, so after any failure the count views stay invisible until a later load succeeds.
     */
    private void showDashboardCounts() {
        textRunning.setVisibility(View.VISIBLE);
        textIdle.setVisibility(View.VISIBLE);
        textInactive.setVisibility(View.VISIBLE);
        textNodata.setVisibility(View.VISIBLE);
        textStop.setVisibility(View.VISIBLE);
        textDashAlert.setVisibility(View.VISIBLE);
        lblAlert.setVisibility(View.VISIBLE);

        // The alert count is set as plain text, while the five status counts go through
        // setStyledText; onClick later reads this text back to decide whether alerts exist.
        textDashAlert.setText(alertsCount);
        setStyledText(textRunning, runningCount);
        setStyledText(textInactive, inactiveCount);
        setStyledText(textIdle, idleCount);
        setStyledText(textStop, stopCount);
        setStyledText(textNodata, nodataCount);
    }

    /**
     * Wraps the whole string in one size span of 36; AbsoluteSizeSpan with a plain int takes
     * pixels, so the shown size does not scale with screen density.
     */
    private void setStyledText(TextView textView, String count) {
        Spannable spannable = new SpannableString(count);
        spannable.setSpan(new AbsoluteSizeSpan(36), 0, count.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * The fixed action name, the user id, a null and false come first, then the caller's
     * arguments; onResume and onRefresh differ only in mode, permissionId, window and token.
     */
    private void fetchDashboardData(String mode, String permissionId, String window, int operation,
            String token) {
        showProgress(true);
        // Hiding the counts here keeps old numbers off screen while the progress indicator runs;
        // only showDashboardCounts makes them visible again.
        textRunning.setVisibility(View.INVISIBLE);
        textIdle.setVisibility(View.INVISIBLE);
        textInactive.setVisibility(View.INVISIBLE);
        textNodata.setVisibility(View.INVISIBLE);
        textStop.setVisibility(View.INVISIBLE);
        textDashAlert.setVisibility(View.INVISIBLE);
        lblAlert.setVisibility(View.INVISIBLE);

        try {
            Call<DashboardResponse> call = getApiService().getDashboardData("getDashboardData",
                    getSession().getUserId(), null, false,
                    mode, permissionId, window, operation, token);

            call.enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {

                    // These steps run for any HTTP response, even a null body or a non-SUCCESS
                    // status, so after one reply onResume switches to the null-filter request even
                    // if nothing was shown.
                    getSession().setRequestFilter("");
                    initialLoad = false;
                    Log.e("getDashboardData", response.body() + "");
                    showProgress(false);
                    try {
                        DashboardResponse objRes = response.body();
                        if (objRes != null) {
                            if (objRes.status.equals("SUCCESS")) {

                                // With an empty data list the previous counts are kept and shown
                                // again; otherwise only the first element is read.
                                if (objRes.data.size() > 0) {

                                    JsonObject objInfo = objRes.data.get(0);

                                    // A missing key makes get return null and getAsString throw,
                                    // and the catch below shows "error" with the counts still
                                    // hidden. Keys read before the missing one have already
                                    // replaced their fields.
                                    runningCount = objInfo.get("RUNNING").getAsString();
                                    stopCount = objInfo.get("STOP").getAsString();
                                    inactiveCount = objInfo.get("INACTIVE").getAsString();
                                    idleCount = objInfo.get("IDLE").getAsString();
                                    nodataCount = objInfo.get("NODATA").getAsString();
                                    alertsCount = objInfo.get("ALERTS").getAsString();
                                }

                                showDashboardCounts();
                            } else {
                                showProgress(false);
                                showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            // Retrofit gives a null body for a non-2xx status, so that case ends
                            // here; progress was already hidden above.
                            showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        showProgress(false);
                        Log.e("dashboard", "msg", e);
                        showMessage("error");
                    }

                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    showProgress(false);
                    Log.e("getDashboardData", t.getMessage() + "");
                    showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows a "no data" message and returns false when the count is zero
    private boolean checkHasData(String value) {
        // The test is an exact string match, so only "0" counts as empty; "00" or " 0" would pass
        // as having data.
        if (value.equals("0")) {
            AppUtils.showSnackbar(circleMenu, getBaseActivity().getString(R.string.nodata_available));
            return false;
        }
        return true;
    }

    /**
     * Loads only when online. The first load sends "Open" with the user name and project id. Later
     * loads send null filters. The operation is always 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isInternetAvailable()) {
                if (initialLoad) {
                    fetchDashboardData("Open", getSession().getUserName(), "Overview", 0,
                            getSession().getProjectId());
                } else {
                    fetchDashboardData(null, null, null, 0, null);
                }
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tracknsync_dashboard, container, false);

        setToolbarTitle(getBaseActivity().getString(R.string.DASHBOARD));

        circleMenu = view.findViewById(R.id.circle_menu);
        imgAlert = view.findViewById(R.id.imgAlert);
        textRunning = view.findViewById(R.id.txtRunning);
        textIdle = view.findViewById(R.id.txtIdle);
        textInactive = view.findViewById(R.id.txtInactive);
        textNodata = view.findViewById(R.id.txtNodata);
        textStop = view.findViewById(R.id.txtStop);
        textDashAlert = view.findViewById(R.id.txtDasAlert);
        lblAlert = view.findViewById(R.id.lblAlert);

        // This listener must be set before setupClickListeners runs so that the right check there
        // can remove it; set afterwards, the removal would be undone.
        imgAlert.setOnClickListener(this);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // onRefresh is registered only when the layout has a swipe view, which is why onRefresh
        // can use swipeRefresh without a null check.
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            swipeRefresh.setOnRefreshListener(this);
        }
        // Both setup calls must come after the findViewById calls, since they dereference these
        // fields.
        setupClickListeners();


        setupCircleMenu();

        return view;
    }

    @Override
    public void onClick(View view) {

        // The icon and the alert count text lead to the same report. The check uses the displayed,
        // trimmed alert text rather than alertsCount, so before the first successful load it
        // depends on the layout's initial text.
        switch (view.getId()) {

            case R.id.imgAlert:
            case R.id.txtDasAlert:
                if (!checkHasData(textDashAlert.getText().toString().trim())) return;
                if (ConnectivityUtils.isConnected(getBaseActivity())) {
                    Intent intent = new Intent(getBaseActivity(), AlertReport.class);
                    startActivity(intent);
                } else {
                    ConnectivityUtils.showNoConnectionDialog(getBaseActivity());
                }
                break;
        }
    }

    /**
     * Pull-to-refresh always sends the "Reset" request with the user name and project id, whatever
     * initialLoad is; only the response callback clears initialLoad.
     */
    @Override
    public void onRefresh() {
        try {
            if (isInternetAvailable()) {
                fetchDashboardData("Reset", getSession().getUserName(), "Overview", 0,
                        getSession().getProjectId());
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The swipe spinner stops as soon as the request is queued, not when the reply arrives;
        // showProgress covers the wait.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException when the host context is not a FragmentActivity;
        // mActivity is set before super.onAttach runs.
        mActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Removes click handlers when the user lacks the matching rights
    public void setupClickListeners() {
        // Each right is tested with contains on screenInfo. Without the first right, the status
        // labels lose their listeners; without the second, the alert icon does.
        if (!AppConstants.screenInfo.contains("1243")) {
            textRunning.setOnClickListener(null);
            textIdle.setOnClickListener(null);
            textInactive.setOnClickListener(null);
            textNodata.setOnClickListener(null);
            textStop.setOnClickListener(null);
        }

        if (!AppConstants.screenInfo.contains("1212")) {
            imgAlert.setOnClickListener(null);
        }
    }
}
