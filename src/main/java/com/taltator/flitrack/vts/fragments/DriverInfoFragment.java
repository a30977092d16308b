/*
 * Lists the drivers of the session's fleet, narrows them by the search text and starts a phone
 * call to a tapped driver. onCreateView sets up the list, the pull to refresh and the search box,
 * then refreshDrivers clears the adapter and fetchDriverInfo requests the drivers. The request
 * runs on an IO thread, and its result is delivered on the main thread into the adapter. Typing
 * runs the adapter's filter and shows a red, bold "No match found" line when a non-empty query
 * matches nothing.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tracking.core.data.network.ApiResponse;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.DriverAdapter;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.models.DriverBean;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

public class DriverInfoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
    DriverAdapter.DriverSelectListener {

  /**
   * Parsed once in onCreateView from the session string. A non-numeric value throws
   * NumberFormatException there.
   */
  private int fleetId;
  private DriverAdapter driverAdapter;
  /**
   * Set in onAttach and used to hide the keyboard and to change the window's input mode. It is
   * null before attach, which onRefresh checks.
   */
  private FragmentActivity activity;
  private EditText searchEdit;
  private ProgressBar progressBar;
  private TextView noDataText;
  private SwipeRefreshLayout swipeRefresh;
  private DriverBean selectedDriver;
  /**
   * Holds the handle received when the driver request subscribes, so that onDestroyView can dispose of it.
   */
  private Disposable disposable;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // onDestroyView can run before any request has subscribed, and the handle is still null then.
    if (disposable != null)
      disposable.dispose();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.driver_info_fragment, container, false);
    driverAdapter = new DriverAdapter(getBaseActivity(), this);
    RecyclerView recyclerView = view.findViewById(R.id.rv_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
    recyclerView.setAdapter(driverAdapter);
    fleetId = Integer.parseInt(getSession().getFleetId());
    progressBar = view.findViewById(R.id.pbList);
    swipeRefresh = view.findViewById(R.id.swipe_refresh);
    swipeRefresh.setColorSchemeResources(R.color.blue, R.color.green, R.color.yellow, R.color.red);
    swipeRefresh.setOnRefreshListener(this);
    searchEdit = view.findViewById(R.id.edSearch);
    noDataText = view.findViewById(R.id.tv_no_data);
    searchEdit.addTextChangedListener(this);
    setToolbarTitle(getString(R.string.driver_info));
    refreshDrivers();
    return view;
  }

  private void refreshDrivers() {
    if (isInternetAvailable()) {
      driverAdapter.clearData();
      // The keyboard is hidden before loading so that the list being rebuilt is not covered.
      AppUtils.hideKeyboard(activity, searchEdit);
      fetchDriverInfo();
    } else {
      // No request runs to stop a pull's spinner, and a spinning layout takes no further pull.
      swipeRefresh.setRefreshing(false);
      showNoInternet();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first grant result is checked. On a grant, the stored driver goes through
    // onDriverSelected again, so the call starts without a second tap.
    if (requestCode == 1) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        if (selectedDriver != null)
          onDriverSelected(selectedDriver);
      } else {
        showMessage(getBaseActivity().getString(R.string.permission_application));
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    activity = (FragmentActivity) context;
    super.onAttach(context);
  }

  @Override
  public void onDriverSelected(DriverBean driver) {
    // Kept so that a granted CALL_PHONE request (code 1) can place this call.
    selectedDriver = driver;
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    String contactNumber = driver.getContactNo1();
    // An empty string or "--" counts as having no number, and the message replaces the call
    // attempt.
    if (contactNumber.equals("") || contactNumber.equals("--")) {
      showMessage(getString(R.string.no_number_found));
    } else {
      AppUtils.makeCall(this, driver.getContactNo1());
    }
  }

  @Override
  public void onRefresh() {
    // Any no-match message from an earlier search is hidden before the list reloads.
    if (noDataText.getVisibility() == View.VISIBLE)
      noDataText.setVisibility(View.INVISIBLE);
    if (activity != null)
      refreshDrivers();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Filtering runs asynchronously. The listener receives the number of results once the filter
    // has finished.
    driverAdapter.getFilter().filter(s.toString(), count2 -> {
      // An empty query hides the message even when the list is empty, so clearing the search never
      // shows "No match found".
      if (count2 == 0 && !s.toString().equals("")) {
        String noMatchingString = "No match found for " + searchEdit.getText().toString();
        // 19 is the length of "No match found for ", so the spans cover only the typed text. For
        // the query "abc", the span runs from 19 to 22.
        highlightMatch(noMatchingString, 19, searchEdit.getText().length() + 19);
        noDataText.setVisibility(View.VISIBLE);
      } else {
        noDataText.setVisibility(View.INVISIBLE);
      }
    });
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  private void highlightMatch(String stringWithKeywords, int start, int end) {
    Spannable spannable = Spannable.Factory.getInstance().newSpannable(stringWithKeywords);
    StyleSpan style = new StyleSpan(Typeface.BOLD);
    // Colour and bold cover the same range and differ only in how they would extend if text were
    // inserted at the edges.
    spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(style, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    noDataText.setText(spannable, TextView.BufferType.SPANNABLE);
  }

  public void fetchDriverInfo() {
    // Setting empty text fires onTextChanged, which runs the filter with an empty string and so
    // resets any earlier narrowing before new data arrives.
    if (searchEdit.getText().length() > 0) {
      searchEdit.setText("");
      searchEdit.clearFocus();
      noDataText.setVisibility(View.INVISIBLE);
    }
    // The progress bar is shown only while swipeRefresh.isRefreshing() is false. Both result callbacks hide
    // it again.
    if (!swipeRefresh.isRefreshing())
      progressBar.setVisibility(View.VISIBLE);
    Log.e("driver", "getDriverInfoFleetGraud\t" + fleetId + "" +
        true);
    // Work is subscribed on the IO scheduler and observed on the main thread, so both callbacks
    // can update views directly.
    getApiService().getDriverInfo("getDriverInfoFleetGraud", fleetId, true)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<ApiResponse<ArrayList<DriverBean>>>() {
          @Override
          public void onSubscribe(Disposable d) {
            // This handle is kept so that onDestroyView can dispose of it.
            disposable = d;
          }

          @Override
          public void onSuccess(ApiResponse<ArrayList<DriverBean>> response) {
            // Stops a pull spinner if one started this load. A load started from onCreateView
            // shows only the progress bar.
            if (swipeRefresh.isRefreshing())
              swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);
            if (response.getStatus().equals("SUCCESS")) {
              ArrayList<DriverBean> driverList = response.getData();
              // An empty list leaves the adapter as refreshDrivers cleared it, and no no-data text
              // is shown for that case.
              if (driverList.size() > 0)
                driverAdapter.setData(driverList);
            } else {
              handleFailedResponse();
            }
          }

          @Override
          public void onError(Throwable e) {
            if (swipeRefresh.isRefreshing())
              swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);
            handleFailedResponse();
          }
        });
  }


}
