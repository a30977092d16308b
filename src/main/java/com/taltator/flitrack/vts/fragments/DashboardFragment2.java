/*
 * Shows six counts of items by status (total, running, stop, inactive, idle and no data) and opens
 * a detail list when one of the tiles is tapped. onCreateView binds the count views and the tile
 * click handlers, then applyClickPermissions may remove those handlers again. onResume and a pull
 * to refresh both call loadDashboard, which sends an asynchronous request and writes the returned
 * counts into the six text views. The count fields keep the last values received, and onClick
 * reads the displayed counts to decide whether a tile leads anywhere.
 */
package com.taltator.flitrack.vts.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import retrofit2.Response;

/**
 * Serves as the click listener for all six tiles and as the refresh listener for the pull gesture.
 */
public class DashboardFragment2 extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

  private View rootView;
  private FragmentManager fragmentManager;
  private TextView runningText, stopText, inactiveText, idleText, totalText, noDataText;
  private ProgressBar progressBar;
  /**
   * Counts are kept as the strings taken from the response and start at "0". A successful response
   * with an empty data list redisplays whatever was last stored.
   */
  private String runningCount = "0", stopCount = "0", inactiveCount = "0", idleCount = "0", noDataCount = "0";
  private String totalCount = "0";
  private SwipeRefreshLayout swipeRefresh;
  /**
   * The first onResume sends "Open" with the user id and token. Once any response has arrived, later
   * calls send nulls instead. A failed request leaves this true, so the next onResume sends "Open"
   * again.
   */
  private boolean initialLoad = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept in a field because applyClickPermissions finds the tiles through it after this method
    // has set them up.
    rootView = inflater.inflate(R.layout.matro_dashaboard, container, false);
    if (getActivity() != null) {
      ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      if (actionBar != null)
        actionBar.setTitle(R.string.DASHBOARD);
    }
    // The host activity's manager is used, so the detail fragment replaces the activity's
    // frame_container rather than a child of this fragment.
    fragmentManager = getBaseActivity().getSupportFragmentManager();
    totalText = rootView.findViewById(R.id.tvTotal);
    progressBar = rootView.findViewById(R.id.pbDashboard);
    runningText = rootView.findViewById(R.id.tvRunning);
    inactiveText = rootView.findViewById(R.id.tvInactive);
    stopText = rootView.findViewById(R.id.tvStop);
    idleText = rootView.findViewById(R.id.tvIdle);
    noDataText = rootView.findViewById(R.id.tvNoData);
    rootView.findViewById(R.id.vgTotal).setOnClickListener(this);
    rootView.findViewById(R.id.vgRunning).setOnClickListener(this);
    rootView.findViewById(R.id.vgStop).setOnClickListener(this);
    rootView.findViewById(R.id.vgInactive).setOnClickListener(this);
    rootView.findViewById(R.id.vgIdle).setOnClickListener(this);
    rootView.findViewById(R.id.vgNoData).setOnClickListener(this);
    swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
    // The refresh colours and listener are set only if the layout provides this view. onRefresh is
    // reachable only through that listener, so it can use the field without a check.
    if (swipeRefresh != null) {
      swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.mapBlue, null),
              ResourcesCompat.getColor(getResources(), R.color.mapGreen, null),
              ResourcesCompat.getColor(getResources(), R.color.mapYellow, null));
      swipeRefresh.setOnRefreshListener(this);
    }
    // Must run after the six listeners are set, because it clears them. Called earlier, the lines
    // above would switch the tiles back on.
    applyClickPermissions();
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      // onResume also runs on return from the detail fragment, so the counts are requested again
      // each time the dashboard becomes visible.
      if (isInternetAvailable()) {
        if (initialLoad)
          loadDashboard("Open", getSession().getUserId(), "Overview", 0, getSession().getToken());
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
  public void onRefresh() {
    if (isInternetAvailable()) {
      // A pull always sends "Reset" with the user id and token, whatever initialLoad holds, and
      // leaves initialLoad for the response callback to change.
      loadDashboard("Reset", getSession().getUserId(), "Overview", 0, getSession().getToken());
    } else {
      showNoInternet();
    }
    // The pull spinner stops as soon as the request is queued. Loading is then shown by the
    // progress bar that loadDashboard makes visible.
    swipeRefresh.setRefreshing(false);
  }


  @Override
  public void onClick(final View view) {
    Bundle bundle;
    String message;
    // A new detail fragment is built on every click, including the no-data tile and the cases that
    // return early, where it goes unused.
    Fragment fragment = new DashboardDetailFragment();
    // The session filter is cleared before the branch, so even a click that only shows a snackbar
    // resets it.
    getSession().setFilter("");
    FragmentTransaction fragmentTransaction;
    switch (view.getId()) {
      // The total tile opens the detail list without looking at its count, unlike the four status
      // tiles below.
      case R.id.vgTotal:
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack("11");
        fragmentTransaction.commit();
        bundle = new Bundle();
        bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        bundle.putString("status", "TOTAL");
        fragment.setArguments(bundle);
        break;
      case R.id.vgRunning:
        // Blank or "0" text means there is nothing to list. For example, a running count of "0"
        // from the last response shows the snackbar and returns before any transaction starts.
        if (runningText.getText().toString().equals("") || runningText.getText().toString().equals("0")) {
          message = getBaseActivity().getString(R.string.nodata_available);
          AppUtils.showSnackbar(view, message);
          return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack("11");
        fragmentTransaction.commit();
        bundle = new Bundle();
        bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        bundle.putString("status", "RUNNING");
        fragment.setArguments(bundle);
        break;
      case R.id.vgStop:
        if (stopText.getText().toString().equals("") || stopText.getText().toString().equals("0")) {
          message = getBaseActivity().getString(R.string.nodata_available);
          AppUtils.showSnackbar(view, message);
          return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack("14");
        fragmentTransaction.commit();
        bundle = new Bundle();
        bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        bundle.putString("status", "STOP");
        fragment.setArguments(bundle);
        break;
      case R.id.vgInactive:
        if (inactiveText.getText().toString().equals("") || inactiveText.getText().toString().equals("0")) {
          message = getBaseActivity().getString(R.string.nodata_available);
          AppUtils.showSnackbar(view, message);
          return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack("12");
        fragmentTransaction.commit();
        bundle = new Bundle();
        bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        bundle.putString("status", "INACTIVE");
        fragment.setArguments(bundle);
        break;
      case R.id.vgIdle:
        if (idleText.getText().toString().equals("") || idleText.getText().toString().equals("0")) {
          message = getBaseActivity().getString(R.string.nodata_available);
          AppUtils.showSnackbar(view, message);
          return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack("11");
        fragmentTransaction.commit();
        bundle = new Bundle();
        bundle.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        bundle.putString("status", "IDLE");
        fragment.setArguments(bundle);
        break;
      // This tile never navigates. It always shows the no-data message, whatever its count.
      case R.id.vgNoData:
        message = getBaseActivity().getString(R.string.no_data);
        AppUtils.showSnackbar(view, message);
        break;
    }
  }

  /**
   * The five parameters go straight into the request after a fixed method name, the session user
   * id, null and false. Both callers pass the user id as permissionId, except for the later
   * onResume calls, which pass null in every slot but operation.
   */
  private void loadDashboard(String mode, String permissionId, String window, int operation, String token) {
    progressBar.setVisibility(View.VISIBLE);
    try {
      getApiService().getDashboardData("getDashboardData", getSession().getUserId(), null, false, mode, permissionId, window, operation, token)
              .enqueue(new retrofit2.Callback<DashboardResponse>() {
                @Override
                public void onResponse(retrofit2.Call<DashboardResponse> call, Response<DashboardResponse> response) {
                  getSession().setFilter("");
                  // Any response clears initialLoad, even one with a null body or a non-success
                  // status.
                  initialLoad = false;
                  progressBar.setVisibility(View.INVISIBLE);
                  Log.e("getDashboardData", "" + response.body());
                  try {
                    DashboardResponse dashboardResponse = response.body();
                    // Retrofit gives a null body for a non-2xx reply, and that case shows the same
                    // server message as a non-SUCCESS status.
                    if (dashboardResponse != null) {
                      if (dashboardResponse.status.equals("SUCCESS")) {
                        // Only the first element of data is read. A missing key makes get() return
                        // null, so getAsString throws into the catch below. If STOP were missing,
                        // for example, runningCount would be updated, the later fields would not,
                        // and no text view would change.
                        if (dashboardResponse.data.size() > 0) {
                          com.google.gson.JsonObject jsonObject = dashboardResponse.data.get(0);
                          runningCount = jsonObject.get("RUNNING").getAsString();
                          stopCount = jsonObject.get("STOP").getAsString();
                          inactiveCount = jsonObject.get("INACTIVE").getAsString();
                          idleCount = jsonObject.get("IDLE").getAsString();
                          noDataCount = jsonObject.get("NODATA").getAsString();
                          totalCount = jsonObject.get("TOTAL").getAsString();
                        }
                        // The views are set even when data was empty, so they show the values
                        // stored from an earlier response.
                        totalText.setText(totalCount);
                        runningText.setText(runningCount);
                        stopText.setText(stopCount);
                        idleText.setText(idleCount);
                        inactiveText.setText(inactiveCount);
                        noDataText.setText(noDataCount);
                      } else {
                        showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                      }
                    } else {
                      showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                @Override
                public void onFailure(retrofit2.Call<DashboardResponse> call, Throwable t) {
                  progressBar.setVisibility(View.INVISIBLE);
                  Log.e("getDashboardData", "" + t.getMessage());
                  showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                }
              });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // The status tiles stay clickable only when the user's rights contain "1243".
  public void applyClickPermissions() {
    // The test is a plain substring check on the static screenInfo string, made only when the view
    // is created. A later change to screenInfo takes effect at the next onCreateView.
    if (!AppConstants.screenInfo.contains("1243")) {
      rootView.findViewById(R.id.vgTotal).setOnClickListener(null);
      rootView.findViewById(R.id.vgRunning).setOnClickListener(null);
      rootView.findViewById(R.id.vgStop).setOnClickListener(null);
      rootView.findViewById(R.id.vgInactive).setOnClickListener(null);
      rootView.findViewById(R.id.vgIdle).setOnClickListener(null);
      rootView.findViewById(R.id.vgNoData).setOnClickListener(null);
    }
  }
}
