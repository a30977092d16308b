/*
 * Shows a per-vehicle stoppage summary for a date range, with a slide-in filter panel that narrows
 * the report by company, branch and group. onCreateView binds views, wires the date pickers and
 * listeners in initViews, then requests the report with filter type "Open"; the menu's filter item
 * opens the panel and fetches companies. Choosing companies fills companyIds, which the branch and
 * group buttons need before they fetch. Each list keeps its choice as names, for re-checking rows,
 * and ids, for requests. Applying validates the range and reloads; the search box filters loaded
 * rows locally, and tapping a row opens StopDetail.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.flitrack.vts.models.DashboardResponse;

import com.google.gson.JsonObject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.StopReportAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.models.StopReportItem;
import com.taltator.flitrack.vts.slideDatePicker.DateSelectedListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StoppageSummaryReport extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener {
    /**
     * companyButton and btnGroup are made unclickable each time the filter panel opens, and
     * applyButton only while no companies are loaded; loadCompanies makes all three clickable
     * again once it gets rows.
     */
    private Button companyButton, applyButton, fromDateButton, toDateButton, btnGroup;
    private View rootView;
    private ViewGroup filterPanel;
    private LinearLayout mainLayout;
    private ImageView overlayView;
    /**
     * lvBranch and btnBranch are injected by ButterKnife.bind in onCreateView, so they can be used
     * only after that call; initViews relies on this order.
     */
    @BindView(R.id.lv_branch)
    ListView lvBranch;
    private ListView groupList, companyList, stopReportList;
    private TextView noDataText;
    private LoadingDialog loadingDialog;
    private EditText searchEdit;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Each listener writes the picked date back into its calendar and its button; onClick hands
     * them to SlideDatePicker.
     */
    private DateSelectedListener fromDateListener, toDateListener;
    /**
     * fromCalendar starts with the hour, minute and second zeroed in initViews, and toCalendar at
     * the moment it was created; loadStopReport zeroes both seconds again before each request.
     */
    private Calendar fromCalendar, toCalendar;
    /**
     * apiDateFormat has a fixed pattern and formats the dates sent to the server and to
     * StopDetail. displayDateFormat joins the session's date and time formats with a newline, so
     * each date button shows the date and the time on two lines.
     */
    private SimpleDateFormat displayDateFormat, apiDateFormat;
    private StopReportAdapter stopReportAdapter;
    /**
     * Rows of the last report reply; loadStopReport clears and refills it, and resetResults clears
     * it.
     */
    private ArrayList<StopReportItem> stopReportItems;
    private String vehicleId;
    /**
     * Parallel lists: after a fetch with rows, index 0 holds id "0" and name "All", and row i of
     * each ListView maps to index i of its id list, which AppUtils.getCheckedIds reads together
     * with the list's checked rows.
     */
    private ArrayList<String> companyIdList, companyNameList, groupIdList, groupNameList, branchIdList, branchNameList;
    /**
     * Scratch lists filled from the comma-split selection strings by the restore methods; they are
     * only read with contains().
     */
    private ArrayList<String> checkedGroupNames, checkedCompanyNames, checkedBranchNames;
    private ArrayAdapter<String> listAdapter;
    private ArrayAdapter branchAdapter;
    /**
     * The name strings are split on commas by the restore methods to re-check rows after a list is
     * rebuilt. The id strings go into the report and list requests. companyIds is null until a
     * company-row tap sets it, and the branch and group buttons won't fetch while it is null.
     */
    private String selectedCompanyNames = "", selectedBranchNames = "", groupIds = null, companyIds = null, branchIds;
    private String selectedGroupNames = "";
    @BindView(R.id.btn_branch)
    Button btnBranch;

    /**
     * Empties the shown rows and closes the filter panel. Hiding the overlay and moving mainLayout
     * back to offset 0 undoes what opening the panel did. btnFilterApply calls it right after the
     * report request is queued, so the list stays empty until the reply arrives.
     */
    private void resetResults() {
        stopReportItems.clear();
        if (stopReportAdapter != null)
            stopReportAdapter.notifyDataSetChanged();
        filterPanel.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.GONE);
        setPanelOffset(0);

    }

    /**
     * Fetches the user's companies and rebuilds companyList from them. Progress is turned off on
     * every reply or failure. A reply with zero rows leaves the old lists, adapter and button
     * states as they were.
     */
    private void loadCompanies() {
        showProgress(true);
        try {
            getApiService().getCompany("getCompany", getSession().getUserId(), null).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        showProgress(false);
                        DashboardResponse companyModel = response.body();
                        if (companyModel != null) {
                            if (companyModel.status.equals("SUCCESS")) {
                                if (companyModel.data.size() > 0) {
                                    companyNameList.clear();
                                    companyIdList.clear();
                                    // The "0"/"All" entry at index 0 keeps ids aligned with names,
                                    // so row i of companyList maps to companyIdList.get(i);
                                    // onItemClick treats position 0 as the select-all row.
                                    companyIdList.add("0");
                                    companyNameList.add("All");
                                    for (int i = 0; i < companyModel.data.size(); i++) {
                                        JsonObject jsonObject = companyModel.data.get(i);
                                        // Gson's get returns null for a missing key, so a row
                                        // without COMPANYID or COMPANYNAME throws here. The catch
                                        // below then leaves the lists only partly refilled and the
                                        // old adapter in place.
                                        String companyId = jsonObject.get("COMPANYID").getAsString();
                                        String companyName = jsonObject.get("COMPANYNAME").getAsString();
                                        companyNameList.add(companyName);
                                        companyIdList.add(companyId);
                                    }
                                    // A new adapter is built on each fetch over the same
                                    // companyNameList. Multiple-choice mode makes each tap toggle
                                    // a row's checked state before onItemClick runs.
                                    listAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_list_item_multiple_choice, companyNameList);
                                    companyList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                                    companyList.setAdapter(listAdapter);
                                    // This holds whenever it is reached, since "All" was just
                                    // added. It re-enables the buttons that onOptionsItemSelected
                                    // disabled while the list was loading.
                                    if (companyNameList.size() > 0) {
                                        applyButton.setClickable(true);
                                        companyButton.setClickable(true);
                                        btnGroup.setClickable(true);
                                    }
                                    restoreCompanySelection(selectedCompanyNames, companyList);
                                    // The All row is recomputed from the company rows, overriding
                                    // whatever the restore set for it.
                                    companyList.setItemChecked(0, isAllChecked(companyList, companyNameList));
                                }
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
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    showProgress(false);
                    showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the id and name lists, looks up views, wires every click, item and text listener to
     * this fragment, sets the default date range and creates the empty report adapter. It must run
     * after ButterKnife.bind and before anything reads the lists, calendars or formats;
     * onCreateView creates checkedCompanyNames and checkedGroupNames afterwards.
     */
    private void initViews() {
        companyIdList = new ArrayList<>();
        companyNameList = new ArrayList<>();
        groupIdList = new ArrayList<>();
        groupNameList = new ArrayList<>();
        checkedBranchNames = new ArrayList<>();
        branchIdList = new ArrayList<>();
        branchNameList = new ArrayList<>();

        lvBranch.setOnItemClickListener(this);
        btnBranch.setOnClickListener(this);
        companyButton = rootView.findViewById(R.id.btnCompany);
        btnGroup = rootView.findViewById(R.id.btnGroup);
        Button filterApplyButton = rootView.findViewById(R.id.btnFilterApply);
        companyList = rootView.findViewById(R.id.lvCompany);
        groupList = rootView.findViewById(R.id.lvGroup);
        overlayView = rootView.findViewById(R.id.iv_overlay);
        companyList.setOnItemClickListener(this);
        groupList.setOnItemClickListener(this);
        companyButton.setOnClickListener(this);
        btnGroup.setOnClickListener(this);
        filterApplyButton.setOnClickListener(this);
        overlayView.setOnClickListener(this);
        filterPanel = rootView.findViewById(R.id.filterPanel);
        mainLayout = rootView.findViewById(R.id.relativeStoppageMain);
        searchEdit = rootView.findViewById(R.id.edSearch);
        stopReportItems = new ArrayList<>();
        noDataText = rootView.findViewById(R.id.txtNoDataAvalable);
        fromDateButton = rootView.findViewById(R.id.btnFromDate);
        toDateButton = rootView.findViewById(R.id.btnToDate);
        fromCalendar = AppUtils.getCalendar(getBaseActivity());
        toCalendar = AppUtils.getCalendar(getBaseActivity());
        apiDateFormat = AppUtils.getDateFormat(getBaseActivity(), "dd-MM-yyyy HH:mm:ss");
        displayDateFormat = AppUtils.getDateFormat(getBaseActivity(), getSession().getDateFormat() + "\n" + getSession().getTimeFormat());
        // Only the hour, minute and second are zeroed, so the default range starts at the
        // beginning of fromCalendar's day, milliseconds kept, and ends at toCalendar's current
        // time.
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromDateButton.setText(displayDateFormat.format(fromCalendar.getTime()));
        toDateButton.setText(displayDateFormat.format(toCalendar.getTime()));
        // Each picker sets the whole calendar from the chosen Date; loadStopReport zeroes the
        // seconds before formatting.
        toDateListener = new DateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                toCalendar.setTime(date);
                toDateButton.setText(displayDateFormat.format(date));
            }
        };
        fromDateListener = new DateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                fromCalendar.setTime(date);
                fromDateButton.setText(displayDateFormat.format(date));

            }
        };
        stopReportList = rootView.findViewById(R.id.lv_Stopreportlist);
        stopReportAdapter = new StopReportAdapter(getBaseActivity());
        stopReportList.setAdapter(stopReportAdapter);
        applyButton = rootView.findViewById(R.id.btnApply);
        searchEdit.addTextChangedListener(this);
        applyButton.setOnClickListener(this);
        stopReportList.setOnItemClickListener(this);
        loadingDialog = new LoadingDialog(getBaseActivity(), R.style.CustomDialogTheme);
        // The dialog is shown here and is dismissed by the first report response or failure.
        // Offline at open no report is requested, so onCreateView closes it again.
        loadingDialog.show();

    }

    /**
     * Fetches groups for the chosen companies, passing branchIdint as a further argument (null
     * when no branch is chosen), and shows groupList in place of the company and branch lists.
     * Only the group button calls it, and only once companyIds is set.
     */
    private void loadGroups(String companyId, String branchIdint) {
        showProgress(true);
        try {
            getApiService().getGroups("getGroup", getSession().getUserId(), companyId, branchIdint).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        showProgress(false);
                        DashboardResponse groupModel = response.body();
                        if (groupModel != null) {
                            if (groupModel.status.equals("SUCCESS")) {
                                if (groupModel.data.size() > 0) {
                                    groupIdList.clear();
                                    groupNameList.clear();
                                    // Same "0"/"All" head entry as the company list, so group rows
                                    // and groupIdList stay index-aligned for getCheckedIds.
                                    groupIdList.add("0");
                                    groupNameList.add("All");
                                    for (int i = 0; i < groupModel.data.size(); i++) {
                                        JsonObject jsonObject = groupModel.data.get(i);
                                        String groupId = jsonObject.get("GROUPID").getAsString();
                                        String groupName = jsonObject.get("GROUPNAME").getAsString();
                                        // These visibility and arrow calls run once per row but
                                        // leave the same state as a single call: the company and
                                        // branch lists closed with their arrows down, and the
                                        // group arrow rotated.
                                        companyList.setVisibility(View.GONE);
                                        lvBranch.setVisibility(View.GONE);

                                        groupNameList.add(groupName);
                                        groupIdList.add(groupId);
                                        companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                        btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                                    }
                                    groupList.setVisibility(View.VISIBLE);
                                    // groupList and companyList share the listAdapter field; each
                                    // fetch replaces the field, but each ListView keeps the
                                    // adapter it was given.
                                    listAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, groupNameList);
                                    groupList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                                    groupList.setAdapter(listAdapter);
                                    if (selectedCompanyNames != null)
                                        restoreGroupSelection(selectedGroupNames, groupList);
                                    // The All row is recomputed from the group rows after
                                    // restoring, as in loadCompanies.
                                    groupList.setItemChecked(0, isAllChecked(groupList, groupNameList));
                                } else {
                                    // With no groups, a toast is shown, the group lists are
                                    // emptied and the company list is closed with its arrow reset.
                                    AppUtils.showToast(getBaseActivity(), getBaseActivity().getString(R.string.no_group_available));
                                    companyList.setVisibility(View.GONE);
                                    groupIdList.clear();
                                    groupNameList.clear();
                                    btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                }
                            } else {
                                showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        // Parsing errors, such as a missing GROUPID or GROUPNAME key, land here
                        // with a short "error" message.
                        showMessage("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    showProgress(false);
                    showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Branch
    private void loadBranches(String companyId) {
        // Fetches the branches of the chosen companies into lvBranch and shows it in place of the
        // company and group lists. Only the branch button calls it, and only when companyIds is
        // set. A new branch choice clears the group choice in onItemClick, because groups are
        // fetched with branchIds.
        showProgress(true);
        try {
            getApiService().getBranches("getBranch", getSession().getUserId(), companyId).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        DashboardResponse groupModel = response.body();
                        showProgress(false);
                        if (groupModel != null) {
                            if (groupModel.status.equals("SUCCESS")) {
                                if (groupModel.data.size() > 0) {
                                    branchIdList.clear();
                                    branchNameList.clear();
                                    // Index 0 is the select-all row with id "0", matching the
                                    // company and group lists.
                                    branchIdList.add("0");
                                    branchNameList.add("All");
                                    for (int i = 0; i < groupModel.data.size(); i++) {
                                        JsonObject jsonObject = groupModel.data.get(i);
                                        String branchId = jsonObject.get("branch_id").getAsString();
                                        String branchName = jsonObject.get("branch_name").getAsString();
                                        companyList.setVisibility(View.GONE);
                                        groupList.setVisibility(View.GONE);
                                        // Set uniqueness
                                        while (branchNameList.contains(branchName))
                                            branchName += " ";
                                        // Spaces are appended until the name is new. For example,
                                        // a second "North" becomes "North " and a third "North  ",
                                        // and a branch named "All" becomes "All ". Names must
                                        // differ because restoreBranchSelection matches rows by
                                        // their text.
                                        branchNameList.add(branchName);
                                        branchIdList.add(branchId);
                                        lvBranch.setVisibility(View.VISIBLE);
                                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                                        btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                    }
                                    // Branch rows use the app's lay_live_track_filter layout and
                                    // its text1 view instead of the stock multiple-choice row.
                                    branchAdapter = new ArrayAdapter<String>(context, R.layout.lay_live_track_filter, android.R.id.text1, branchNameList);
                                    lvBranch.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                                    lvBranch.setAdapter(branchAdapter);
                                    if (selectedCompanyNames != null)
                                        restoreBranchSelection(selectedBranchNames, lvBranch);
                                    lvBranch.setItemChecked(0, isAllChecked(lvBranch, branchNameList));
                                } else {
                                    // With no branches, a toast anchored to the end edge is shown,
                                    // the branch lists are emptied and the branch arrow is reset.
                                    Toast toast = Toast.makeText(context, context.getString(R.string.no_branch_available), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.END, 50, 0);
                                    toast.show();
                                    branchIdList.clear();
                                    branchNameList.clear();
                                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                                }
                            } else {
                                showMessage(context.getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showMessage(context.getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("error");
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    showProgress(false);
                    showMessage(context.getString(R.string.oops_something_wrong_server));
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the stoppage summary for the current range and filters and renders it. filterType
     * is "Open" from onCreateView, "Reset" from swipe refresh and "Filter" from both apply
     * buttons. The loading dialog shown here is dismissed by the reply or failure callback.
     */
    private void loadStopReport(String filterType) {
        // Clearing the search first keeps the new rows from being shown through an old query.
        // setText(null) fires onTextChanged, which runs the adapter filter with an empty string.
        AppUtils.hideKeyboard(getBaseActivity(), searchEdit);
        searchEdit.setText(null);
        // Seconds are zeroed on both ends, so the sent times fall on whole minutes: 14:05:37 goes
        // out as 14:05:00. Milliseconds are not part of the pattern.
        fromCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.SECOND, 0);
        String fromDate = apiDateFormat.format(fromCalendar.getTime());
        String toDate = apiDateFormat.format(toCalendar.getTime());
        loadingDialog.show();
        // TextView.length() is the length of its text, which is non-empty once a no-data or
        // no-match message has been set. In that case the message is hidden and the search is
        // reset.
        if (noDataText.length() > 0) {
            searchEdit.setText("");
            searchEdit.clearFocus();
            noDataText.setVisibility(View.GONE);
        }
        // Local rows and adapter data are cleared before the request, so the list stays empty
        // while the request is in flight.
        if (stopReportAdapter != null) {
            stopReportItems.clear();
            stopReportAdapter.clearData();

        }
        try {
            // companyIds, groupIds and branchIds are null until the matching filter rows are
            // tapped. vehicleId is null unless the fragment was given one as an argument.
            getApiService().getStopPageSummary("getStopPageSummary", getSession().getUserId(), fromDate, toDate, vehicleId, companyIds, groupIds, null, branchIds, filterType, "1217", "Overview", 0, getSession().getProjectId()).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        // The session's report filter is cleared on every reply, whatever its
                        // status.
                        getSession().setReportFilter("");
                        loadingDialog.dismiss();
                        DashboardResponse getStopReport = response.body();
                        if (getStopReport != null) {
                            if (getStopReport.status.equals("SUCCESS")) {
                                if (getStopReport.data.size() > 0) {
                                    noDataText.setVisibility(View.GONE);
                                    // A load sent before the last reply came found the list
                                    // still empty, so each reply starts it afresh.
                                    stopReportItems.clear();
                                    for (int i = 0; i < getStopReport.data.size(); i++) {
                                        JsonObject jsonObject = getStopReport.data.get(i);
                                        String company = jsonObject.get("COMPANY").getAsString();
                                        String vehicleNumber = jsonObject.get("VEHICLE_NUMBER").getAsString();
                                        String runDistance = jsonObject.get("RUNNINGDISTANCE").getAsString();
                                        String runTime = jsonObject.get("RUNNINGTIME").getAsString();
                                        String idleTime = jsonObject.get("IDELTIME").getAsString();
                                        String stopTime = jsonObject.get("STOPTIME").getAsString();
                                        String avgSpeed = jsonObject.get("AVGSPEED").getAsString();
                                        String maxSpeed = jsonObject.get("MAXSPEED").getAsString();
                                        String alertSummary = jsonObject.get("ALERT").getAsString();
                                        String totalStop = jsonObject.get("TOTALSTOP").getAsString();
                                        // This local int is the row's vehicle id and hides the
                                        // vehicleId field inside the loop; the field, not this
                                        // value, goes into the request.
                                        int vehicleId = jsonObject.get("VEHICLE_ID").getAsInt();
                                        String vehicleType = jsonObject.get("VEHICLE_TYPE").getAsString();
                                        stopReportItems.add(new StopReportItem(vehicleId, company, vehicleNumber, runDistance, runTime, idleTime, stopTime, avgSpeed, maxSpeed, alertSummary, totalStop, "", vehicleType));
                                    }
                                    // The list holds only this response's rows.
                                    stopReportAdapter.setData(stopReportItems);
                                } else {
                                    // A successful reply with no rows shows the no-data message;
                                    // the list was already cleared before the request.
                                    noDataText.setText(getBaseActivity().getString(R.string.no_data));
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                            }
                            // The panel closes on any non-null reply, success or not, but stays
                            // open on a null body or a network failure.
                            if (filterPanel.getVisibility() == View.VISIBLE) {
                                filterPanel.setVisibility(View.INVISIBLE);
                                overlayView.setVisibility(View.GONE);
                                setPanelOffset(0);
                            }

                        } else {
                            showMessage(getBaseActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    // Only the dialog and a message are handled; the list stays as cleared before
                    // the request.
                    loadingDialog.dismiss();
                    showMessage(getAppContext().getString(R.string.oops_something_wrong_server));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout and binds the ButterKnife views before initViews, because initViews
     * wires lvBranch and btnBranch. vehicleId is read from the arguments before the first request
     * so that it goes into that request. Without a connection, no request is made and the
     * no-internet view is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stop_report_fragment, container, false);
        ButterKnife.bind(this, rootView);
        ActionBar actionBar = ((AppCompatActivity) getBaseActivity()).getSupportActionBar();
        assert actionBar != null;
        actionBar.setTitle(R.string.STOPPAGE_SUMMARY);
        initViews();
        checkedCompanyNames = new ArrayList<>();
        checkedGroupNames = new ArrayList<>();
        fromDateButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        if (getArguments() != null)
            vehicleId = getArguments().getString("vehicleId");
        if (isInternetAvailable()) {
            loadStopReport("Open");
        } else {
            loadingDialog.dismiss();
            showNoInternet();
        }
        return rootView;
    }

    /**
     * A negative value slides the main content left by that many pixels. onOptionsItemSelected
     * passes minus the panel width to uncover the panel, and 0 puts the content back.
     */
    public void setPanelOffset(float value) {
        mainLayout.setTranslationX(value);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The filter menu is inflated only when no vehicleId was passed, so a single-vehicle
        // report has no way to open the filter panel.
        if (vehicleId == null)
            inflater.inflate(R.menu.menu_livetracking, menu);
    }

    public void restoreBranchSelection(String names, ListView lv) {
        // Rebuilds checkedBranchNames from the comma-split names and checks each row exactly when
        // its text is among them. A null names leaves every row untouched. Rows are matched by
        // text, which is why loadBranches makes branch names distinct.
        checkedBranchNames.clear();
        if (names != null) {
            checkedBranchNames.addAll(Arrays.asList(names.split(",")));
            int listViewItemCount = lv.getAdapter().getCount();
            for (int i = 0; i < listViewItemCount; i++) {
                String currentItem = (String) lv.getAdapter().getItem(i);
                if (checkedBranchNames.contains(currentItem))
                    lv.setItemChecked(i, true);
                else
                    lv.setItemChecked(i, false);
            }
        }
    }

    /**
     * check is All option is selected
     */
    public boolean isAllChecked(ListView v, ArrayList<String> childList) {
        // Returns true only when every row after index 0 is checked in the ListView; index 0 is
        // skipped because it is the All row itself, and the loop stops at the first unchecked row.
        // For example, with All, A and B and both A and B checked, it returns true; with B
        // unchecked, it returns false. With only the All row, or an empty list, the loop does
        // nothing and the result is false.
        boolean isCheck = false;
        if (childList.size() > 0) {
            for (int i = 1; i < childList.size(); i++) {
                isCheck = v.isItemChecked(i);
                if (!isCheck) {
                    break;
                }
            }
        }
        return isCheck;
    }

    /**
     * Search work happens in onTextChanged; this and beforeTextChanged do nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * restore previous company selection
     */
    public void restoreCompanySelection(String names, ListView lv) {
        // Same matching as restoreBranchSelection, applied to company rows; it runs when
        // companyList is rebuilt or reopened.
        checkedCompanyNames.clear();
        if (names != null) {
            //As the array returned by Arrays.asList is not a full-blown java.util.ArrayList.
            //It's a fixed-size list, backed by the original array, so as it says, you can't remove.
            checkedCompanyNames.addAll(Arrays.asList(names.split(",")));
            int listViewItemCount = lv.getAdapter().getCount();
            for (int i = 0; i < listViewItemCount; i++) {
                String currentItem = (String) lv.getAdapter().getItem(i);
                if (checkedCompanyNames.contains(currentItem))
                    lv.setItemChecked(i, true);
                else
                    lv.setItemChecked(i, false);

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the filter panel. Opening shows the overlay, slides the main layout left by the
        // panel width and fetches companies again each time. Until a reply with rows arrives, the
        // company and group buttons can't be clicked, and the apply button can't either while no
        // companies have loaded.
        if (item.getItemId() == R.id.menu_filter) {
            AppUtils.hideKeyboard(getBaseActivity(), searchEdit);
            if (filterPanel.getVisibility() == View.INVISIBLE) {
                filterPanel.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                setPanelOffset(-filterPanel.getWidth());
                if (companyIdList.size() == 0) {
                    applyButton.setClickable(false);
                }
                companyButton.setClickable(false);
                btnGroup.setClickable(false);
                loadCompanies();
            } else {
                filterPanel.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.GONE);
                setPanelOffset(0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and supplies the filter item.
        setHasOptionsMenu(true);
    }

    /**
     * Same matching for group rows; loadGroups calls it after each fetch.
     */
    public void restoreGroupSelection(String names, ListView lv) {
        checkedGroupNames.clear();
        if (names != null) {
            //As the array returned by Arrays.asList is not a full-blown java.util.ArrayList.
            //It's a fixed-size list, backed by the original array, so as it says, you can't remove.
            checkedGroupNames.addAll(Arrays.asList(names.split(",")));
            int listViewItemCount = lv.getAdapter().getCount();
            for (int i = 0; i < listViewItemCount; i++) {
                String currentItem = (String) lv.getAdapter().getItem(i);
                if (checkedGroupNames.contains(currentItem))
                    lv.setItemChecked(i, true);
                else
                    lv.setItemChecked(i, false);

            }
        }
    }

    @Override
    public void onRefresh() {

        // An invalid range shows its toast and skips the reload. The refresh spinner is stopped at
        // once either way, leaving the loading dialog as the progress indicator.
        if (isDateRangeValid())
            loadStopReport("Reset");
        refreshLayout.setRefreshing(false);
    }


    /**
     * Handles every button and the overlay. The company, branch and group buttons toggle which of
     * the three lists is open and swap the down_arrow and rotatedrawable icons to match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the branch list needs companyIds, because branches are fetched per company;
            // without it, the company list opens instead with a prompt.
            case R.id.btn_branch:
                if (lvBranch.getVisibility() == View.VISIBLE) {
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    if (companyIds != null) {
                        loadBranches(companyIds);

                    } else {
                        AppUtils.showToast(getBaseActivity(), getBaseActivity().getString(R.string.please_select_company));
                        companyList.setVisibility(View.VISIBLE);
                        groupList.setVisibility(View.GONE);
                        lvBranch.setVisibility(View.GONE);
                        btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    }
                }
                break;
            case R.id.btnFromDate:
                // The picker starts at the current from-time and cannot go past now; the chosen
                // date comes back through fromDateListener. The to-date picker below works the
                // same way with toDateListener.
                new SlideDatePicker.Builder(getBaseActivity().getSupportFragmentManager())
                        .setListener(fromDateListener)
                        .setInitialDate(fromCalendar.getTime())
                        .setTheme(1)
                        .setIs24HourTime(AppUtils.is24HourFormat(getBaseActivity()))
                        .setMaxDate(AppUtils.getCalendar(getBaseActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build().show();
                break;
            case R.id.btnToDate:
                new SlideDatePicker.Builder(getBaseActivity().getSupportFragmentManager())
                        .setListener(toDateListener)
                        .setInitialDate(toCalendar.getTime())
                        .setTheme(1)
                        .setIs24HourTime(AppUtils.is24HourFormat(getBaseActivity()))
                        .setMaxDate(AppUtils.getCalendar(getBaseActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build().show();
                break;
            // btnApply only reloads. btnFilterApply also calls resetResults right after queuing
            // the request, which closes the panel and clears the list at once; the reply fills the
            // list later.
            case R.id.btnApply:
                if (isDateRangeValid()) {
                    loadStopReport("Filter");
                }
                break;
            case R.id.btnFilterApply:
                if (isDateRangeValid()) {
                    loadStopReport("Filter");
                    resetResults();
                }
                break;

            // Tapping the overlay closes the panel the same way the menu item does.
            case R.id.iv_overlay:
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.INVISIBLE);
                    overlayView.setVisibility(View.GONE);
                    setPanelOffset(0);
                }
                break;
            case R.id.btnCompany:
                // The fetch is asynchronous, so the list opens before rows arrive, and
                // loadCompanies restores the selection itself when they do.
                if (companyIdList.size() == 0) {
                    loadCompanies();
                }
                if (companyList.getVisibility() == View.VISIBLE) {
                    companyList.setVisibility(View.GONE);
                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    companyList.setVisibility(View.VISIBLE);
                    groupList.setVisibility(View.GONE);
                    lvBranch.setVisibility(View.GONE);
                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    restoreCompanySelection(selectedCompanyNames, companyList);
                }
                break;
            case R.id.btnGroup:
                if (groupList.getVisibility() == View.VISIBLE) {
                    groupList.setVisibility(View.GONE);
                } else {
                    if (companyIds != null) {
                        loadGroups(companyIds, branchIds);
                        // Returning here skips the down-arrow reset at the end, so the rotated
                        // arrow that the reply sets stays; closing the list or lacking a company
                        // falls through to the reset.
                        return;
                    } else {
                        AppUtils.showToast(getBaseActivity(), getBaseActivity().getString(R.string.please_select_company));
                        companyList.setVisibility(View.VISIBLE);
                        groupList.setVisibility(View.INVISIBLE);
                        companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    }
                }
                btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In each filter list, tapping position 0 checks or unchecks every row to match the All
        // row, tapping any other row unchecks All, and All is then recomputed. Example with All, A
        // and B all checked: tapping B unchecks B and All; tapping B again checks B, then
        // isAllChecked finds A and B checked and checks All again.
        switch (parent.getId()) {
            case R.id.lvCompany:
                // A company change also clears the saved group and branch choices and ids, because
                // those lists are fetched for the chosen companies.
                selectedCompanyNames = "";
                selectedGroupNames = "";
                companyIds = null;
                groupIds = null;
                branchIds = null;
                selectedBranchNames = "";
                if (position == 0 && !companyList.isItemChecked(0)) {
                    for (int i = 0; i < companyList.getAdapter().getCount(); i++)
                        companyList.setItemChecked(i, false);
                } else if (position == 0) {
                    for (int i = 0; i < companyList.getAdapter().getCount(); i++)
                        companyList.setItemChecked(i, true);

                } else
                    companyList.setItemChecked(0, false);

                // An open group list belongs to the old company choice, so it is closed and its
                // data dropped.
                if (groupList.getVisibility() == View.VISIBLE) {
                    groupList.setVisibility(View.GONE);
                    groupIdList.clear();
                    groupNameList.clear();

                }
                // getCheckedItemPositions returns null only when the choice mode is none. In
                // multiple-choice mode, the names and ids are recomputed from the rows now
                // checked.
                if (companyList.getCheckedItemPositions() != null) {
                    selectedCompanyNames = AppUtils.getCheckedNames(companyList);
                    companyIds = AppUtils.getCheckedIds(companyList, companyIdList);

                }
                companyList.setItemChecked(0, isAllChecked(companyList, companyNameList));

                break;
            case R.id.lvGroup:
                // Group taps only change the group choice; the company and branch choices stay.
                selectedGroupNames = "";
                groupIds = null;
                if (position == 0 && !groupList.isItemChecked(0)) {
                    for (int i = 0; i < groupList.getAdapter().getCount(); i++) {
                        groupList.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < groupList.getAdapter().getCount(); i++) {
                        groupList.setItemChecked(i, true);
                    }
                } else
                    groupList.setItemChecked(0, false);
                if (groupList.getCheckedItemPositions() != null) {
                    selectedGroupNames = AppUtils.getCheckedNames(groupList);
                    groupIds = AppUtils.getCheckedIds(groupList, groupIdList);
                }
                groupList.setItemChecked(0, isAllChecked(groupList, groupNameList));
                break;

            case R.id.lv_Stopreportlist:
                // The same range rule as for the report applies before leaving. The dates passed
                // to StopDetail are those in the calendars now, which differ from the loaded rows'
                // range if the pickers were changed since.
                if (isDateRangeValid()) {
                    if (isInternetAvailable()) {
                        try {
                            StopReportItem item = (StopReportItem) stopReportAdapter.getItem(position);
                            Intent intent = new Intent(getBaseActivity(), StopDetail.class);
                            getSession().setReportFilter("");

                            intent.putExtra(AppConstants.FROM_DATE, apiDateFormat.format(fromCalendar.getTime()));
                            intent.putExtra(AppConstants.TO_DATE, apiDateFormat.format(toCalendar.getTime()));
                            intent.putExtra("vehicleId", item.getVehicleId());
                            intent.putExtra("vehicleNumber", item.getVehicle());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        showNoInternet();
                }
                break;
            case R.id.lv_branch:
                // A branch change also clears the group choice, because groups are fetched with
                // branchIds; the branch names and ids are then recomputed from the checked rows.
                branchIds = null;
                groupIds = null;
                selectedGroupNames = "";
                if (position == 0 && !lvBranch.isItemChecked(0)) {
                    for (int i = 0; i < lvBranch.getAdapter().getCount(); i++) {
                        lvBranch.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < lvBranch.getAdapter().getCount(); i++) {
                        lvBranch.setItemChecked(i, true);
                    }
                } else
                    lvBranch.setItemChecked(0, false);
                if (lvBranch.getCheckedItemPositions() != null) {
                    selectedBranchNames = AppUtils.getCheckedNames(lvBranch);
                    branchIds = AppUtils.getCheckedIds(lvBranch, branchIdList);
                }
                lvBranch.setItemChecked(0, isAllChecked(lvBranch, branchNameList));
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Each keystroke scrolls to the top and filters the adapter with the query lowercased
            // in the English locale, so case folding does not vary with the device language.
            stopReportList.smoothScrollToPosition(0);
            String text = searchEdit.getText().toString().toLowerCase(Locale.ENGLISH);
            stopReportAdapter.filter(text);
            if (stopReportAdapter.getCount() == 0) {
                // The message gets a space and the typed text appended, and the highlight covers
                // those last s.length()+1 characters. Example: a 12-character message and the
                // query "ab" give 15 characters, highlighted from 12 to 15.
                String norecord = getBaseActivity().getString(R.string.no_match_found_for);
                noDataText.setText(norecord);
                norecord += " " + s.toString();
                AppUtils.highlightText(norecord, norecord.length() - s.length() - 1, norecord.length(), noDataText);

                noDataText.setVisibility(View.VISIBLE);
            } else
                noDataText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rejects a to-time before the from-time and spans of more than seven days, showing a toast
     * for each. Both differences use integer division, which truncates toward zero. A span of 7
     * days 23 hours gives dayDiff 7 and passes, while 8 days gives 8 and fails. A to-time up to 59
     * seconds earlier gives minDiff 0 and also passes.
     */
    public boolean isDateRangeValid() {
        long fromTime = fromCalendar.getTimeInMillis();
        long toTime = toCalendar.getTimeInMillis();
        long msDiff = toTime - fromTime;
        long minDiff = msDiff / (60 * 1000);
        long dayDiff = msDiff / (60 * 60 * 24 * 1000);
        if (minDiff < 0) {
            Toast.makeText(getBaseActivity(), getBaseActivity().getString(R.string.to_date_must_be_grater_then_from_date), Toast.LENGTH_LONG).show();
            return false;
        } else if (dayDiff > 7) {
            Toast.makeText(getBaseActivity(), getBaseActivity().getString(R.string.date_difference_not_allow_more_then_seven_day), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
