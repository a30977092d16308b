/*
 * Loads vehicle status counts from the dashboard API and shows them as six text counters and a pie
 * chart, with tappable tiles that open a detail screen for one status. onCreateView finds the
 * views and wires the listeners, and restrictClickListeners may then remove them. onResume and
 * pull-to-refresh both call fetchDashboardData, whose callback fills the shared count fields.
 * onClick later reads those fields through hasValue to decide between opening
 * DashboardDetailFragment and showing a snackbar. The firstLoad flag picks the request: "Open"
 * with session values until a response arrives, then all-null arguments.
 */
package com.taltator.flitrack.vts.fragments;

import android.graphics.Color;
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
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.taltator.flitrack.vts.models.DashboardResponse;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.ConnectivityUtils;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.NumberFormat;
import java.util.ArrayList;

public class IndianDashboard extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private FragmentManager fragmentManager;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private TextView movingText, ignOffText, idleText, noDataText, inActiveText, totalText;
    private String runningCount, stopCount, idleCount, noDataCount, inactiveCount, totalCount;
    private ViewGroup movingLayout, ignOffLayout, idleLayout, inActiveLayout, totalLayout;
    private View rootView;
    private Bundle args;
    private boolean firstLoad = true;
    Unbinder unbinder;

    /**
     * Shows the progress bar, then enqueues an asynchronous call; only the callback hides the bar
     * again. If building or enqueueing the call throws, the exception is just printed and no
     * callback runs.
     */
    private void fetchDashboardData(final String mode, String permissionId, String window, int operation, String token) {
        progressBar.setVisibility(View.VISIBLE);
        try {
            // The first four arguments are fixed, and the rest come from the caller, so onResume
            // and onRefresh differ only in mode and in whether the session values are sent.
            getApiService().getDashboardData("getDashboardData", getSession().getUserId(), null, false,  mode, permissionId, window, operation, token)


                    .enqueue(new Callback<DashboardResponse>() {
                        @Override
                        public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                            // Runs for any HTTP response, error bodies included, so after the
                            // first response later resumes send the all-null request. A network
                            // failure leaves firstLoad true, so the next resume sends "Open"
                            // again.
                            getSession().setFilter("");
                            firstLoad = false;
                            progressBar.setVisibility(View.INVISIBLE);
                            Log.e("getDashboardData", "" + response.body());
                            try {

                                // body() is null for non-2xx responses, and that case gets the
                                // same server-error message as a non-SUCCESS status.
                                DashboardResponse dashboardResponse = response.body();

                                if (dashboardResponse == null) {

                                    // requireActivity throws if the fragment has been detached by
                                    // the time the response arrives; the outer catch only prints
                                    // it.
                                    showMessage(requireActivity().getString(R.string.oops_something_wrong_server));
                                    return;
                                }
                                if (dashboardResponse.status.equals("SUCCESS")) {
                                    // Counts are replaced only when at least one row came back;
                                    // with an empty list the chart code reuses the previous
                                    // values, which are still null on a first load, and the
                                    // resulting exception is caught below.
                                    if (dashboardResponse.data.size() > 0) {
                                        JsonObject row = dashboardResponse.data.get(0);
                                         // getAsString turns numeric JSON values into strings such
                                         // as "12". A missing key gives a null element and throws
                                         // into the outer catch, so no views are updated.
                                         runningCount = row.get("RUNNING").getAsString();
                                         stopCount = row.get("STOP").getAsString();
                                         inactiveCount = row.get("INACTIVE").getAsString();
                                         idleCount = row.get("IDLE").getAsString();
                                         noDataCount = row.get("NODATA").getAsString();
                                         totalCount = row.get("TOTAL").getAsString();
                                    }

                                    org.achartengine.model.CategorySeries pieData = new org.achartengine.model.CategorySeries("Android version distribution as on October 1, 2012");
                                    // colors grows in step with pieData, so index i of colors
                                    // belongs to slice i in the loop below; zero categories add
                                    // neither a slice nor a color.
                                    ArrayList colors = new ArrayList<>();
                                    try {
                                        if (!runningCount.equals("0")) {
                                            // The numerator is parsed as a double, so the division
                                            // is not truncated: running "3" of total "12" gives
                                            // 0.25, which the percent format shows as 25%.
                                            pieData.add("", Double.parseDouble(runningCount) / Integer.parseInt(totalCount));
                                            colors.add(ContextCompat.getColor(requireActivity(), R.color.piegreen));
                                        }
                                        if (!stopCount.equals("0")) {
                                            pieData.add("", Double.parseDouble(stopCount) / Integer.parseInt(totalCount));
                                            colors.add(ContextCompat.getColor(requireActivity(), R.color.piered));
                                        }

                                        if (!idleCount.equals("0")) {
                                            pieData.add("", Double.parseDouble(idleCount) / Integer.parseInt(totalCount));
                                            colors.add(ContextCompat.getColor(requireActivity(), R.color.pieyellow));
                                        }
                                        if (!inactiveCount.equals("0")) {
                                            pieData.add("", Double.parseDouble(inactiveCount) / Integer.parseInt(totalCount));
                                            colors.add(ContextCompat.getColor(requireActivity(), R.color.pieblue));
                                        }


                                        if (!noDataCount.equals("0")) {
                                            pieData.add("", Double.parseDouble(noDataCount) / Integer.parseInt(totalCount));
                                            colors.add(ContextCompat.getColor(requireActivity(), R.color.pieblack));
                                        }
                                        // The counters are set inside the same try as the parsing,
                                        // so a non-numeric count skips both the chart and the text
                                        // updates.
                                        movingText.setText(runningCount);
                                        ignOffText.setText(stopCount);
                                        idleText.setText(idleCount);
                                        noDataText.setText(noDataCount);
                                        totalText.setText(totalCount);
                                        inActiveText.setText(inactiveCount);

                                        org.achartengine.renderer.DefaultRenderer chartStyle = new org.achartengine.renderer.DefaultRenderer();
                                        // Runs once per slice. The chart-wide settings are
                                        // reapplied with the same values on each pass, and each
                                        // slice gets its own renderer carrying its color and
                                        // percent format.
                                        for (int i = 0; i < pieData.getItemCount(); i++) {
                                            org.achartengine.renderer.SimpleSeriesRenderer sliceStyle = new org.achartengine.renderer.SimpleSeriesRenderer();
                                            // colors is a raw list of boxed Integers, so the cast
                                            // unboxes the color int.
                                            sliceStyle.setColor((int) colors.get(i));
                                            chartStyle.setZoomButtonsVisible(false);
                                            chartStyle.setDisplayValues(true);
                                            chartStyle.setLabelsColor(Color.WHITE);
                                            chartStyle.setLabelsTextSize(20.0F);
                                            chartStyle.setShowLegend(false);
                                            chartStyle.setPanEnabled(false);
                                            chartStyle.setZoomEnabled(false);
                                            sliceStyle.setChartValuesFormat(NumberFormat.getPercentInstance());
                                            chartStyle.addSeriesRenderer(sliceStyle);
                                        }

                                        RelativeLayout relativeLayout = rootView.findViewById(R.id.chart);
                                        // Clears the previous chart first, so each fetch replaces
                                        // the chart instead of stacking another one under it.
                                        relativeLayout.removeAllViews();
                                        relativeLayout.addView(org.achartengine.ChartFactory.getPieChartView(requireActivity(), pieData, chartStyle));


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showMessage(requireActivity().getString(R.string.oops_something_wrong_server));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<DashboardResponse> call, Throwable t) {
                            // firstLoad is not changed here, so a failed first request is retried
                            // as "Open" on the next resume.
                            progressBar.setVisibility(View.INVISIBLE);
                            Log.e("getDashboardData", "" + t.getMessage());
                            showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Treats null, "" and "0" as having no data, so "5" gives true and "0" gives false. Before the
     * first successful response every count is null, so each tile shows the snackbar.
     */
    private boolean hasValue(String value) {
        if (value != null && !value.equals("") && !value.equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * args is a single Bundle created in onCreateView and reused, so each tap overwrites "status"
     * in the same instance. The detail screen replaces frame_container and is put on the back
     * stack, so Back returns here and onResume fetches again.
     */
    private void openStatus(String status) {
        Fragment fragment = new DashboardDetailFragment();
        args.putString("status", status);
        args.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        fragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Filled by the ButterKnife binding made at the end of onCreateView and cleared again by
     * unbind.
     */
    ViewGroup vgDashboard;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binder throws on a second unbind, so this relies on onDestroyView running once per
        // onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the detail screen, so the counts are
        // reloaded each time the fragment becomes visible.
        if (isInternetAvailable()) {
            if (firstLoad) {
                fetchDashboardData("Open", getSession().getUserId(), "Overview", 0, getSession().getToken());

            } else {
                fetchDashboardData(null, null, null, 0,null);

            }
        } else {
            showNoInternet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // args is recreated with each new view, so status values stored while an earlier view
        // existed are not carried over.
        rootView = inflater.inflate(R.layout.indian_dashboard, container, false);
        args = new Bundle();
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(R.string.DASHBOARD);
        }

        // Views are looked up and listeners set even when offline at creation, so no
        // fields stay null.
        {

            // The activity's fragment manager is used, so openStatus swaps the activity's
            // frame_container and not a child container of this fragment.
            fragmentManager = requireActivity().getSupportFragmentManager();



            progressBar = rootView.findViewById(R.id.progress_bar);

            totalText = rootView.findViewById(R.id.tv_total);
            movingText =  rootView.findViewById(R.id.tv_moving);
            ignOffText =  rootView.findViewById(R.id.tv_ign_off);
            idleText =  rootView.findViewById(R.id.tv_idle);
            noDataText =  rootView.findViewById(R.id.tv_no_data);
            inActiveText =  rootView.findViewById(R.id.tv_in_active);

            movingLayout =  rootView.findViewById(R.id.vg_moving);
            ignOffLayout =  rootView.findViewById(R.id.vg_ign_off);
            idleLayout =  rootView.findViewById(R.id.vg_idle);
            inActiveLayout =  rootView.findViewById(R.id.vg_in_active);
            totalLayout =  rootView.findViewById(R.id.vg_total);


            // Five tiles share this fragment as their listener and are told apart by id in
            // onClick; the no-data counter has no layout listener.
            totalLayout.setOnClickListener(this);
            movingLayout.setOnClickListener(this);
            ignOffLayout.setOnClickListener(this);
            idleLayout.setOnClickListener(this);
            inActiveLayout.setOnClickListener(this);



            swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
            // Colors and the listener are set only if the layout has the swipe view; onRefresh
            // itself dereferences swipeRefresh directly.
            if (swipeRefresh != null) {
                (swipeRefresh).setColorSchemeColors(
                        ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
                        ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
                        ResourcesCompat.getColor(getResources(), R.color.mapYellow, null)
                );
                swipeRefresh.setOnRefreshListener(this);
            }
            // Must run after the listeners are assigned, because it clears them. Unless screenInfo
            // contains "1243", the tiles stay unclickable.
            restrictClickListeners();
        }
        // Binding happens after the manual lookups; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onRefresh() {
        if (isInternetAvailable()) {
            // Pull-to-refresh sends "Reset" with the session values, unlike the all-null request
            // used on later resumes.
            fetchDashboardData("Reset", getSession().getUserId(), "Overview", 0, getSession().getToken());
        } else {
            showNoInternet();
        }
        // The swipe spinner stops right away and does not wait for the request; the progress bar
        // shows the loading state instead.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Each tile checks its own cached count from the last successful response before
        // navigating, and the status string passed on matches the JSON key that count came from.
        if (isInternetAvailable()) {
            switch (v.getId()) {

                case R.id.vg_moving:
                    if (hasValue(runningCount)) {
                        openStatus("RUNNING");
                    }else {
                        AppUtils.showSnackbar(v,requireActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.vg_ign_off:
                    if (hasValue(stopCount)) {
                        openStatus("STOP");
                    }else {
                        AppUtils.showSnackbar(v,requireActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.vg_idle:
                    if (hasValue(idleCount)) {
                        openStatus("IDLE");
                    }else {
                        AppUtils.showSnackbar(v,requireActivity().getString(R.string.nodata_available));
                    }
                    break;
                case R.id.vg_in_active:
                    if (hasValue(inactiveCount)) {
                        openStatus("INACTIVE");
                    }else {
                        AppUtils.showSnackbar(v,requireActivity().getString(R.string.nodata_available));
                    }
                    break;

                case R.id.vg_total:
                    if (hasValue(totalCount)) {
                        openStatus("TOTAL");
                    }else {
                        AppUtils.showSnackbar(v,requireActivity().getString(R.string.nodata_available));
                    }
                    break;


            }
        } else {
            showNoInternet();
        }
    }

    /**
     * Call this only after the layouts have been found, which onCreateView does offline or
     * online; otherwise the setters hit null fields.
     */
    public void restrictClickListeners() {
        // Only ever removes listeners and never adds them, so when the condition is false the
        // listeners set in onCreateView stay in place.
        if (!AppConstants.screenInfo.contains("1243")) {
                totalLayout.setOnClickListener(null);
                movingLayout.setOnClickListener(null);
                ignOffLayout.setOnClickListener(null);
                idleLayout.setOnClickListener(null);
                inActiveLayout.setOnClickListener(null);
        }
    }
}
