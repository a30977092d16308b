/*
 * Shows status counts (running, stop, inactive, idle, no data, total, alerts) as coloured tiles.
 * Tapping a tile with a nonzero count opens a detail fragment or the alert report. onCreateView
 * wires the tile listeners, then removes some of them according to AppConstants.screenInfo.
 * onResume and pull-to-refresh both go through fetchDashboardData, which calls the API
 * asynchronously and writes the counts into the tiles. isFirstLoad decides whether onResume sends
 * the "Open" request with the user and group ids or a request with null arguments.
 */
package com.taltator.flitrack.vts.fragments;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import com.taltator.flitrack.vts.models.DashboardResponse;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Response;

/**
 * Serves as the click handler for all seven tiles and as the pull-to-refresh listener.
 */
public class AditiDashboard extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filled by the ButterKnife binding made in onCreateView rather than by findViewById; nothing
     * in this class reads it.
     */
    ViewGroup vgDashboard;
    Unbinder unbinder;

    /**
     * Counts stay as the server's strings, starting at "0"; a response with an empty data list
     * shows whatever these last held.
     */
    private String runningCount = "0";
    private String stopCount = "0";
    private String inactiveCount = "0";
    private String idleCount = "0";
    private String noDataCount = "0";
    private String totalCount = "0";
    private String alertCount = "0";

    private TextView totalText;
    private TextView runningText;
    private TextView stopText;
    private TextView inactiveText;
    private TextView idleText;
    private TextView noDataText;
    private TextView alertText;
    private ProgressBar progressBar;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Cleared by the first response of any kind, even a non-SUCCESS status or a null body, but not
     * by onFailure, so after a failed network call the next resume sends "Open" again.
     */
    private boolean isFirstLoad = true;
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle save_Instance) {
        rootView= inflater.inflate(R.layout.aditi_dashboard, container, false);
        // Every tile navigation uses the host activity's fragment manager to replace the content
        // of frame_container.
        fragmentManager = getActivity().getSupportFragmentManager();
        if (getActivity() != null) {
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionbar != null)
                actionbar.setTitle(R.string.DASHBOARD);
        }

        totalText= (TextView) rootView.findViewById(R.id.tvTotal);
        progressBar= rootView.findViewById(R.id.pbDashboard);
        runningText = (TextView) rootView.findViewById(R.id.tvRunning);
        inactiveText= (TextView) rootView.findViewById(R.id.tvInactive);
        stopText= (TextView) rootView.findViewById(R.id.tvStop);
        idleText= (TextView) rootView.findViewById(R.id.tvIdle);
        noDataText= (TextView) rootView.findViewById(R.id.tvNoData);
        alertText= (TextView) rootView.findViewById(R.id.tvAlert);

        // The listeners must be attached before applyAccessRestrictions runs, because that method
        // only removes them; in the reverse order every tile would stay clickable.
        rootView.findViewById(R.id.vgTotal).setOnClickListener(this);
        rootView.findViewById(R.id.vgRunning).setOnClickListener(this);
        rootView.findViewById(R.id.vgStop).setOnClickListener(this);
        rootView.findViewById(R.id.vgInactive).setOnClickListener(this);
        rootView.findViewById(R.id.vgIdle).setOnClickListener(this);
        rootView.findViewById(R.id.vgNoData).setOnClickListener(this);
        rootView.findViewById(R.id.vgAlert).setOnClickListener(this);

        swipeRefresh= rootView.findViewById(R.id.swipeRefresh);
        // The refresh listener is registered only when the layout has this view, so onRefresh
        // never sees a null swipeRefresh.
        if (swipeRefresh != null){
            swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                    ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
            swipeRefresh.setOnRefreshListener(this);
        }

        applyAccessRestrictions();
        // Each count text gets an oval in its status colour; the shape stretches to the view's
        // bounds.
        applyColorBackground(runningText, ContextCompat.getColor(getActivity(), R.color.cMoving));
        applyColorBackground(stopText, ContextCompat.getColor(getActivity(), R.color.cStop));
        applyColorBackground(idleText, ContextCompat.getColor(getActivity(), R.color.cIdle));
        applyColorBackground(inactiveText, ContextCompat.getColor(getActivity(), R.color.cInActive));
        applyColorBackground(noDataText, ContextCompat.getColor(getActivity(), R.color.cNoData));
        applyColorBackground(totalText, ContextCompat.getColor(getActivity(), R.color.cTotal));

        LinearLayout alertLayout = rootView.findViewById(R.id.vgAlert);
        // setCornerRadius takes pixels, so the alert tile's corners are 8 px at any screen
        // density.
        applyAlertBackground(alertLayout);

        // The returned Unbinder is released in onDestroyView, so bind must run before it.
        unbinder= ButterKnife.bind(this,rootView);
        return rootView;
    }

    private void applyColorBackground(View view, int color) {
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setShape(GradientDrawable.OVAL);
        bgShape.setColor(color);
        view.setBackground(bgShape);
    }

    private void applyAlertBackground(View view) {
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(8);
        bgShape.setColor(ContextCompat.getColor(getActivity(), R.color.cAlert));
        view.setBackground(bgShape);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears vgDashboard and throws if it runs twice, so it depends on exactly one bind
        // per created view.
        unbinder.unbind();
    }

    @Override
    public void onRefresh() {
        if (isInternetAvailable()){
            // Sends "Reset" with the user and group ids, the same shape as the first load but in a
            // different mode.
            fetchDashboardData("Reset", getSession().getUserId(), "Overview", 0, getSession().getGroupId());
        }else{
            showNoInternet();
        }

        // Runs as soon as the request is queued, not when it finishes, so the swipe spinner stops
        // at once and only progressBar shows the pending request.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInternetAvailable()){
            if (isFirstLoad){
                fetchDashboardData("Open", getSession().getUserId(), "Overview", 0, getSession().getGroupId());
            }else {
                // Every argument except operation is null here; only the first successful load sends
                // user and group.
                fetchDashboardData(null,null, null, 0, null);
            }

        }else {
            showNoInternet();
        }
    }

    @Override
    public void onClick(View view) {
        String message = "";

        // A new detail fragment is built on every click, even when the tap only shows a snackbar;
        // its arguments carry the status string and the dashboard flag.
        Fragment fragment = new DashboardDetailFragment();
        // Clears any filter text left from an earlier screen before moving on.
        getSession().setFilterText("");

        switch (view.getId()){
            case R.id.vgTotal:
                android.os.Bundle bundle3 = new android.os.Bundle();
                bundle3.putString("status", "TOTAL");
                bundle3.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
                // Total navigates without checking its count, unlike the other status tiles.
                // commit() only schedules the transaction, so the arguments set on the next line
                // are in place before the fragment starts.
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("11").commit();
                fragment.setArguments(bundle3);
                break;
            case R.id.vgIdle:
                // A status tile opens the detail view only when its text is neither empty nor "0";
                // example: idleText "3" opens status IDLE, while "0" shows nodata_available.
                if (!idleText.getText().toString().equals("") && !idleText.getText().toString().equals("0")) {
                    android.os.Bundle bundle = new android.os.Bundle();
                    bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
                    bundle.putString("status", "IDLE");
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("11").commit();
                    fragment.setArguments(bundle);
                }else {
                    message = getAppContext().getString(R.string.nodata_available);
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                }
                break;

            case R.id.vgAlert:
                // Only a trimmed "0" blocks this tile, so an empty text still opens AlertReport;
                // unlike the fragment tiles, this path also needs a connection.
                if (alertText.getText().toString().trim().equals("0")){
                    message = getAppContext().getString(R.string.nodata_available);
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                }else {
                    if (isInternetAvailable()){
                        getSession().setFilterText("");
                        startActivity(new Intent(getActivity(), AlertReport.class));
                    }else {
                        showNoInternet();
                    }
                }
                break;
            case R.id.vgInactive:
                if (!inactiveText.getText().toString().equals("") && !inactiveText.getText().toString().equals("0")) {
                    android.os.Bundle bundle2 = new android.os.Bundle();
                    bundle2.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
                    bundle2.putString("status", "INACTIVE");
                    // Back stack entry names differ between tiles, but this class never looks any
                    // of them up.
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("12").commit();
                    fragment.setArguments(bundle2);
                }else {
                    message = getAppContext().getString(R.string.nodata_available);
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                }
                break;

            case R.id.vgRunning:
                if (!runningText.getText().toString().equals("") && !runningText.getText().toString().equals("0")) {
                    android.os.Bundle bundle4 = new android.os.Bundle();
                    bundle4.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
                    bundle4.putString("status", "RUNNING");
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("11").commit();
                    fragment.setArguments(bundle4);
                }else {
                    message = getAppContext().getString(R.string.nodata_available);
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.vgStop:
                if (!stopText.getText().toString().equals("") && !stopText.getText().toString().equals("0")) {
                    android.os.Bundle bundle5 = new android.os.Bundle();
                    bundle5.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
                    bundle5.putString("status", "STOP");
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("14").commit();
                    fragment.setArguments(bundle5);
                }else {
                    message = getAppContext().getString(R.string.nodata_available);
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.vgNoData:
                // The no-data tile never navigates; it only shows the no_data message.
                message= getAppContext().getString(R.string.no_data);
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    // Tiles stay unclickable unless the user holds the matching right
    public void applyAccessRestrictions(){
        // screenInfo is matched with contains, so the code counts wherever it appears in the
        // string. Without "1243" all six status tiles lose their listener; the alert tile depends
        // only on "1212".
        if (!AppConstants.screenInfo.contains("1243")) {
            rootView.findViewById(R.id.vgTotal).setOnClickListener(null);
            rootView.findViewById(R.id.vgRunning).setOnClickListener(null);
            rootView.findViewById(R.id.vgStop).setOnClickListener(null);
            rootView.findViewById(R.id.vgInactive).setOnClickListener(null);
            rootView.findViewById(R.id.vgIdle).setOnClickListener(null);
            rootView.findViewById(R.id.vgNoData).setOnClickListener(null);
        }

        if(!AppConstants.screenInfo.contains("1212"))
            rootView.findViewById(R.id.vgAlert).setOnClickListener(null);
    }

    // Loads the vehicle status counts shown on the dashboard tiles
    private void fetchDashboardData(final String mode, final String permissionId, final String window, final int operation, final String token) {
        // Shown before the request. It is hidden again when the request ends.
        progressBar.setVisibility(View.VISIBLE);

        try {
            // Arguments go by position: the session user id, null, false, then this method's five
            // parameters in order. Callers pass the user id as permissionId and the group id as
            // token.
            getApiService().
                    getDashboardData("getDashboardData",
                            getSession().getUserId(),
                            null,
                            false,
                            mode,
                            permissionId,
                            window,
                            operation,
                            token
                    ).enqueue(new retrofit2.Callback<DashboardResponse>() {
                @Override
                public void onResponse(retrofit2.Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    // Set before the body is checked, so an error status or a null body still ends
                    // first-load mode.
                    isFirstLoad = false;
                    getSession().setFilterText("");
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.e("getDashboardData", "" + response.body());
                    try {
                        DashboardResponse dashboardResponse = response.body();
                        if (dashboardResponse != null){
                            if (dashboardResponse.status.equals("SUCCESS")){
                                // Example: one object with RUNNING "4" and TOTAL "10" puts 4 and
                                // 10 on those tiles; an empty list skips parsing and shows the
                                // stored counts again.
                                if (dashboardResponse.data.size() > 0){
                                    JsonObject jObject = dashboardResponse.data.get(0);
                                    runningCount = jObject.get("RUNNING").getAsString();
                                    stopCount = jObject.get("STOP").getAsString();
                                    inactiveCount = jObject.get("INACTIVE").getAsString();
                                    idleCount = jObject.get("IDLE").getAsString();
                                    noDataCount = jObject.get("NODATA").getAsString();
                                    totalCount = jObject.get("TOTAL").getAsString();
                                    // Keys are read without null checks. If "IDLE" is missing, get
                                    // returns null and getAsString throws; the catch below
                                    // swallows it. By then running, stop and inactive are updated
                                    // in the fields, but no tile text has changed.
                                    alertCount = jObject.get("ALERTS").getAsString();
                                }
                                totalText.setText(totalCount);
                                runningText.setText(runningCount);
                                stopText.setText(stopCount);
                                idleText.setText(idleCount);
                                inactiveText.setText(inactiveCount);
                                noDataText.setText(noDataCount);
                                alertText.setText(alertCount);

                            }else{
                                showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                            }
                        }else {
                            showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception ex) {
                        // Parsing errors and a null status end here; the progress bar is already
                        // hidden and the tiles keep their old counts.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<DashboardResponse> call, Throwable t) {
                    // A network or conversion failure hides the progress bar and shows the server
                    // error message, leaving the counts and isFirstLoad unchanged.
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.e("getDashboardData", "" + t.getMessage());
                    showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });

        } catch (Exception ex) {
            // Only errors thrown while building or queuing the call reach this catch; response
            // errors are handled in the callbacks.
            ex.printStackTrace();
        }
    }
}
