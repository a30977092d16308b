/*
 * Shows a dashboard of vehicle counts by status taken from the server, and lets a tap on a tile
 * open a filtered vehicle list or the alert report. onCreateView looks up the count views and
 * attaches the tile listeners, then disableUnusedClicks removes some of them again. onResume and
 * pull-to-refresh call fetchDashboardData, whose asynchronous callback copies the first returned
 * object into the count strings and repaints them through showCounts. onClick reads those same
 * count strings through hasCount to choose between opening DashboardDetailFragment and showing a
 * no-data message.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.MessageHelper;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AmbicaDashboard extends BaseFragment  implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {


    /**
     * Set when ButterKnife.bind runs in onCreateView, and cleared again by the binding's unbind.
     */
    RelativeLayout vgDashboard;

    Unbinder unbinder;
    private View rootView;
    private FragmentManager fragmentManager;
    private TextView totalView,runningView,idleView,stopView,alertView,inactiveView,noDataView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    /**
     * One Bundle per built view, reused for every detail fragment opened from it; openStatusList
     * overwrites its "status" entry on each tap.
     */
    private Bundle arguments;

    /**
     * Counts stay as the server's strings; they start at "0", so until a response arrives every
     * status tap shows the no-data message.
     */
    private String totalCount="0",runningCount="0",stopCount="0",idleCount="0",inactiveCount="0",noDataCount="0",alertCount="0";
    /**
     * Chooses the request parameters in onResume and is cleared by any response, whatever its
     * status; after a failure the next resume sends "Open" again.
     */
    private boolean firstLoad=true;

    /**
     * Writes all seven cached strings, so when a SUCCESS reply carries an empty data list the
     * previous values are painted again.
     */
    private void showCounts() {
        totalView.setText(totalCount);
        runningView.setText(runningCount);
        stopView.setText(stopCount);
        idleView.setText(idleCount);
        inactiveView.setText(inactiveCount);
        noDataView.setText(noDataCount);
        alertView.setText(alertCount);
    }

    /**
     * Shows the progress bar and returns at once; the result arrives later in one of the two
     * callbacks. The five arguments are passed through next to the fixed action name, the session
     * user id, null and false.
     */
    private void fetchDashboardData(String mode,String permissionId,String window,int operation,String token) {
        progressBar.setVisibility(View.VISIBLE);
        try{
            getApiService().getDashboardData("getDashboardData", getSession().getUserId(), null, false,mode,permissionId,window,operation,token).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    // Runs for every response, before the body or its status is checked.
                    getSession().setStatusFilter("");
                    firstLoad=false;
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.e("getDashboardData", "" + response.body());
                    try {
                        DashboardResponse obj=response.body();
                        if(obj!=null) {
                            if (obj.status.equals("SUCCESS")) {
                                // Only the first element of data is read; further elements are
                                // ignored.
                                if(obj.data.size()>0){
                                    JsonObject vehicleObj=obj.data.get(0);
                                    // Gson returns null for a missing key, so the next call
                                    // throws. The catch then reports it, leaving the counts read
                                    // before it updated and the rest unchanged.
                                    runningCount=vehicleObj.get("RUNNING").getAsString();
                                    stopCount=vehicleObj.get("STOP").getAsString();
                                    inactiveCount=vehicleObj.get("INACTIVE").getAsString();
                                    idleCount=vehicleObj.get("IDLE").getAsString();
                                    noDataCount=vehicleObj.get("NODATA").getAsString();
                                    totalCount=vehicleObj.get("TOTAL").getAsString();
                                    alertCount=vehicleObj.get("ALERTS").getAsString();
                                }
                                showCounts();
                            }else{
                                showError(getAppContext().getString(R.string.oops_something_wrong_server));
                            }
                        }
                        else {
                            showError(getAppContext().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(getAppContext().getString(R.string.oops_something_wrong_server));
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // A transport or parsing failure keeps both the cached counts and firstLoad
                    // unchanged.
                    Log.e("getDashboardData", "" + t.getMessage());
                    progressBar.setVisibility(View.INVISIBLE);
                    showError(getAppContext().getString(R.string.oops_something_wrong_server));

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Plain string tests: "12" passes, while null, "" and "0" fail; "00" would pass, because no
     * number is parsed.
     */
    private boolean hasCount(String count){
        return count!=null && !count.equals("") && !count.equals("0");
    }

    /**
     * Replacing the frame_container content and adding the step to the back stack lets Back return
     * to this dashboard, which then refetches in onResume.
     */
    private void openStatusList(String key){
        Fragment fragment=new DashboardDetailFragment();
        getSession().setStatusFilter("");
        arguments.putString("status", key);
        arguments.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        fragment.setArguments(arguments);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set at the end of onCreateView; a second unbind on the same binding throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from a detail list, so the counts are refreshed
        // each time the fragment becomes visible.
        if (isInternetAvailable()) {
            if(firstLoad){
                // First fetch: mode "Open", the user id as permission id, window "Overview",
                // operation 0 and the session token; later resumes send nulls and 0 instead.
                fetchDashboardData("Open",getSession().getUserId(),"Overview",0,getSession().getToken());
            }else {
                fetchDashboardData(null, null, null, 0,null);
            }
        }else
            showNoInternet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ambica_dashboard, container, false);
        arguments=new Bundle();

        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null )
                actionBar.setTitle(R.string.DASHBOARD);
        }

        // Views and listeners are looked up for every view built, so none of the count fields
        // stay null.
        {
            fragmentManager = getActivity().getSupportFragmentManager();
            // Runs before the first fetch, since onResume follows onCreateView.
            getSession().reset();

            progressBar=rootView.findViewById(R.id.progress_bar);
            totalView = rootView.findViewById(R.id.tv_total);
            runningView = rootView.findViewById(R.id.tv_running);
            idleView = rootView.findViewById(R.id.tv_idle);
            stopView = rootView.findViewById(R.id.tv_stop);
            inactiveView = rootView.findViewById(R.id.tv_inactive);
            noDataView = rootView.findViewById(R.id.tv_no_data);
            alertView = rootView.findViewById(R.id.tv_alert);
            rootView.findViewById(R.id.vg_total).setOnClickListener(this);
            rootView.findViewById(R.id.vg_moving).setOnClickListener(this);
            rootView.findViewById(R.id.vg_idle).setOnClickListener(this);
            rootView.findViewById(R.id.vg_stop).setOnClickListener(this);
            rootView.findViewById(R.id.vg_in_active).setOnClickListener(this);
            rootView.findViewById(R.id.vg_alert).setOnClickListener(this);

            swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
            // Without this view in the layout there is no pull-to-refresh, and onRefresh is never
            // registered.
            if (swipeRefresh != null) {
                this.swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                        ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                        ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
                this.swipeRefresh.setOnRefreshListener(this);
            }

            // Has to come after the listeners above are attached, because it works by removing
            // them.
            disableUnusedClicks();
        }
        // Binds vgDashboard only; the binding is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

    }

    @Override
    public void onRefresh() {
        if(isInternetAvailable()) {
            // Pull-to-refresh sends mode "Reset", unlike the "Open" of the first resume.
            fetchDashboardData("Reset",getSession().getUserId(),"Overview",0,getSession().getToken());
        } else showNoInternet();
        // The swipe spinner is stopped at once; progressBar shows the fetch progress instead.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // When offline, every tile tap only shows the no-internet message.
        if(isInternetAvailable()) {
            switch (v.getId()) {
                case R.id.vg_total:
                    if(hasCount(totalCount))
                        openStatusList("TOTAL");
                    else
                        MessageHelper.show(v,getAppContext().getString(R.string.nodata_available));
                    break;
                case R.id.vg_moving :
                    if(hasCount(runningCount))
                        openStatusList("RUNNING");
                    else
                        MessageHelper.show(v,getAppContext().getString(R.string.nodata_available));
                    break;
                case R.id.vg_idle :
                    if(hasCount(idleCount))
                        openStatusList("IDLE");
                    else
                        MessageHelper.show(v,getAppContext().getString(R.string.nodata_available));
                    break;
                case R.id.vg_stop:
                    if(hasCount(stopCount))
                        openStatusList("STOP");
                    else
                        MessageHelper.show(v,getAppContext().getString(R.string.nodata_available));
                    break;
                case R.id.vg_in_active:
                    if(hasCount(inactiveCount))
                        openStatusList("INACTIVE");
                    else
                        MessageHelper.show(v,getAppContext().getString(R.string.nodata_available));
                    break;

                case R.id.vg_alert:
                    // Only the exact string "0" blocks this tile; unlike the other tiles an empty
                    // count still opens the report.
                    if(alertCount.equals("0")){
                        MessageHelper.show(v,getAppContext().getString(R.string.nodata_available));
                    }else if(isInternetAvailable()) {
                        // Alerts open as a separate activity rather than inside frame_container.
                        startActivity(new Intent(getActivity(), AlertReport.class));
                    }else {
                        showNoInternet();
                    }
                    break;
            }
        }else showNoInternet();
    }

    // Without right "1243" no tile opens a list; without "1212" the alert tile stays closed too
    public void disableUnusedClicks(){
        if(!AppConstants.screenInfo.contains("1243")){
            rootView.findViewById(R.id.vg_total).setOnClickListener(null);
            rootView.findViewById(R.id.vg_moving).setOnClickListener(null);
            rootView.findViewById(R.id.vg_idle).setOnClickListener(null);
            rootView.findViewById(R.id.vg_stop).setOnClickListener(null);
            rootView.findViewById(R.id.vg_in_active).setOnClickListener(null);
            rootView.findViewById(R.id.vg_alert).setOnClickListener(null);

        }
        // Checked on its own, so this condition alone is enough to detach the alert tile.
        if(!AppConstants.screenInfo.contains("1212")){
            rootView.findViewById(R.id.vg_alert).setOnClickListener(null);

        }
    }
}
