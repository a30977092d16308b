/*
 * Shows a travel-summary report for the session user over a from/to date range, optionally
 * narrowed by company, branch and group, and lets the user search the list and open one vehicle's
 * detail screen. onCreateView builds the views, sets the range to today's midnight through the
 * current time and loads the report with trip status "Open"; later loads send "Filter". A slide-in
 * filter panel fills its company, branch and group lists from Retrofit calls, and taps on those
 * lists store the checked names and ids in fields that loadTravelSummary sends with the RxJava
 * report request. isDateRangeValid guards every report load and the detail navigation.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.tracking.core.data.network.ApiResponse;
import com.taltator.flitrack.vts.models.DashboardResponse;

import com.google.gson.JsonObject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.TravelSummaryAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.models.TravelSummaryItem;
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

/**
 * Fragment that is its own click, list-item and text listener, so onClick and onItemClick dispatch
 * on the view id, and typing in the search box runs onTextChanged.
 */
public class TravelSummaryReport extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Bound by ButterKnife in onCreateView, unlike most views here, which are looked up with
     * findViewById.
     */
    @BindView(R.id.btn_branch)
    Button btnBranch;
    private Button fromDateButton;
    private Button toDateButton;
    private DateSelectedListener fromDateListener;
    private DateSelectedListener toDateListener;
    private TextView noDataText;
    private EditText searchEdit;
    private ListView travelListView;
    private TravelSummaryAdapter travelAdapter;
    private SimpleDateFormat displayDateFormat;
    private SimpleDateFormat apiDateFormat;
    private Calendar toCalendar;
    private Calendar fromCalendar;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.lv_branch)
    ListView lvBranch;
    private LinearLayout reportLayout;
    private ViewGroup filterPanel;
    private Button companyButton;
    private ListView companyListView;
    private Button groupButton;
    private ListView groupListView;
    private Button filterApplyButton;
    /**
     * Parallel to companyIdList: index 0 always holds the synthetic "All" entry, whose id is "0",
     * and index i+1 holds the i-th company from the server.
     */
    private ArrayList<String> companyNameList;
    private ArrayList<String> companyIdList;
    private ArrayList<String> groupIdList;
    private ArrayList<String> groupNameList;
    /**
     * Replaced with a new adapter on each company or group load; the list views keep their own
     * reference.
     */
    private ArrayAdapter<String> listAdapter;
    private ImageView overlayImage;
    /**
     * Checked company ids built by AppUtils.getCheckedIds, or null when nothing has been picked
     * since the last reset; null makes the group and branch buttons ask for a company first.
     */
    private String companyIds;
    private String groupIds;
    private LoadingDialog progressDialog;
    /**
     * Checked company names from AppUtils.getCheckedNames; restoreCompanySelection splits this on
     * commas to re-check items after the list is rebuilt.
     */
    private String companyNames = "";
    private String groupNames = "";
    /**
     * Handle of the latest report request, set in onSubscribe and disposed in onDestroyView.
     */
    private Disposable requestDisposable;
    private View rootView;
    /**
     * Scratch lists that the restore methods clear and refill from the comma-separated name
     * strings.
     */
    private ArrayList<String> selectedCompanyNames;
    private ArrayList<String> selectedGroupNames;

    private String branchIds;
    /**
     * Cleared whenever the company selection changes, because branches are fetched per company.
     */
    private String branchNames = "";
    private ArrayList<String> branchIdList;
    private ArrayList<String> branchNameList;
    private ArrayList<String> selectedBranchNames;
    /**
     * Raw ArrayAdapter over branchNameList using the row layout lay_live_track_filter.
     */
    private ArrayAdapter branchAdapter;

    /*
     * Refreshes the list and hides the filter panel.
     */
    private void hideFilterPanel() {
        // Null until onCreateView creates the adapter.
        if (travelAdapter != null) {
            travelAdapter.notifyDataSetChanged();
        }
        filterPanel.setVisibility(View.INVISIBLE);
        overlayImage.setVisibility(View.GONE);
        // Resets the report layout that onOptionsItemSelected shifted left by the panel width.
        setFilterPanelOffset(0);
    }

    private void loadCompanies() {
        // The company, group and apply buttons stay unclickable, as set in onOptionsItemSelected,
        // until this call returns at least one company.
        showProgress(true);

        try {

            // The trailing null is passed as the last argument of getCompany; the callback below
            // runs later on the main thread.
            Call<DashboardResponse> connection = getApiService().getCompany("getCompany", getSession().getUserId(), null);
            connection.enqueue(new Callback<DashboardResponse>() {

                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {

                    try {
                        showProgress(false);
                        DashboardResponse baseResponse = response.body();
                        if (baseResponse != null) {
                            switch (baseResponse.status.toString()) {
                                case "SUCCESS":
                                    // An empty data array leaves the existing lists and adapter
                                    // untouched and the buttons unclickable.
                                    if (baseResponse.data.size() > 0) {
                                        companyNameList.clear();
                                        companyIdList.clear();
                                        // Id and name lists are rebuilt together so an index means
                                        // the same company in both; "All" is inserted first at
                                        // index 0.
                                        companyIdList.add("0");
                                        companyNameList.add("All");
                                        for (int i = 0; i < baseResponse.data.size(); i++) {
                                            JsonObject jsonObject = baseResponse.data.get(i);
                                            String id = jsonObject.get("COMPANYID").getAsString();
                                            String name = jsonObject.get("COMPANYNAME").getAsString();
                                            companyNameList.add(name);
                                            companyIdList.add(id);
                                        }

                                        // A fresh multiple-choice adapter discards any checks the
                                        // list view held, so the previous selection is re-applied
                                        // from companyNames just below.
                                        listAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_multiple_choice, companyNameList);
                                        companyListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                        companyListView.setAdapter(listAdapter);
                                        if (companyNameList.size() > 0) {
                                            companyButton.setClickable(true);
                                            groupButton.setClickable(true);
                                            filterApplyButton.setClickable(true);
                                        }
                                        restoreCompanySelection(companyNames, companyListView);
                                        // "All" is checked only when every real company ended up
                                        // checked; see allOptionsChecked.
                                        companyListView.setItemChecked(0, allOptionsChecked(companyListView, companyNameList));


                                    }
                                    return;
                                default:
                                    showMessage(requireActivity().getString(R.string.oops_something_wrong_server));
                                    return;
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
                    showProgress(false);
                    showMessage(requireActivity().getString(R.string.oops_something_wrong_server));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        AppUtils.hideKeyboard(requireActivity(), searchEdit);
    }


    private void initSearchViews() {
        noDataText = rootView.findViewById(R.id.txtNoDataAvalable);
        searchEdit = rootView.findViewById(R.id.edSearch);
        fromDateButton = rootView.findViewById(R.id.btnFromDate);
        toDateButton = rootView.findViewById(R.id.btnToDate);
        travelListView = rootView.findViewById(R.id.travelList);
        Button applyButton = rootView.findViewById(R.id.btnApply);
        searchEdit.addTextChangedListener(this);
        applyButton.setOnClickListener(this);
        progressDialog = new LoadingDialog(requireActivity(), R.style.CustomDialogTheme);
        progressDialog.show();
    }

    /**
     * Fetches groups for the given company ids and branch ids (branch may be null when no branch
     * is checked) and, on data, opens the group list while collapsing the company and branch
     * lists.
     */
    private void loadGroups(String company, final String branch) {
        showProgress(true);


        try {
            Call<DashboardResponse> connection = getApiService().getGroups("getGroup", getSession().getUserId(), company, branch);
            connection.enqueue(new Callback<DashboardResponse>() {

                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        showProgress(false);
                        DashboardResponse baseResponse = response.body();

                        if (baseResponse != null) {
                            switch (baseResponse.status.toString()) {
                                case "SUCCESS":
                                    if (baseResponse.data.size() > 0) {
                                        groupIdList.clear();
                                        groupNameList.clear();
                                        // Same layout as the company lists: "All" with id "0" at
                                        // index 0, then one entry per server row.
                                        groupIdList.add("0");
                                        groupNameList.add("All");
                                        for (int i = 0; i < baseResponse.data.size(); i++) {
                                            JsonObject data = baseResponse.data.get(i);
                                            String id = data.get("GROUPID").getAsString();
                                            String name = data.get("GROUPNAME").getAsString();
                                            companyListView.setVisibility(View.GONE);
                                            lvBranch.setVisibility(View.GONE);

                                            groupNameList.add(name);
                                            groupIdList.add(id);

                                            // Arrow icons mark which dropdown is open:
                                            // rotatedrawable for the expanded group list,
                                            // down_arrow for the collapsed ones.
                                            companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                            btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                            groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);

                                        }

                                        groupListView.setVisibility(View.VISIBLE);
                                        listAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, groupNameList);
                                        groupListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                        groupListView.setAdapter(listAdapter);

                                        if (companyNames != null) {
                                            // Re-checks groups whose names appear in groupNames,
                                            // the comma-separated names from the last group tap.
                                            restoreGroupSelection(groupNames, groupListView);
                                        }

                                        groupListView.setItemChecked(0, allOptionsChecked(groupListView, groupNameList));

                                    } else {
                                        AppUtils.showToast(requireActivity(), requireActivity().getString(R.string.no_group_available));
                                        companyListView.setVisibility(View.GONE);
                                        groupIdList.clear();
                                        groupNameList.clear();

                                        groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                        companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                                    }

                                    return;
                                default:
                                    showMessage(requireActivity().getString(R.string.oops_something_wrong_server));
                                    return;
                            }
                        } else {
                            showMessage(requireActivity().getString(R.string.oops_something_wrong_server));
                        }

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    showProgress(false);
                    showMessage(requireActivity().getString(R.string.oops_something_wrong_server));


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches branches for the given company ids and, on data, opens the branch list with
     * previously checked branch names re-applied.
     */
    private void loadBranches(String company) {
        showProgress(true);
        try {
            Call<DashboardResponse> connection = getApiService().getBranches("getBranch", getSession().getUserId(), company);

            connection.enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        DashboardResponse baseResponse = response.body();
                        // Hides the progress indicator before the body is examined, so every
                        // branch below starts with it off.
                        showProgress(false);
                        if (baseResponse != null) {
                            switch (baseResponse.status.toString()) {
                                case "SUCCESS":
                                    if (baseResponse.data.size() > 0) {
                                        branchIdList.clear();
                                        branchNameList.clear();
                                        branchIdList.add("0");
                                        branchNameList.add("All");
                                        for (int i = 0; i < baseResponse.data.size(); i++) {
                                            JsonObject data = baseResponse.data.get(i);
                                            String id = data.get("branch_id").getAsString();
                                            String name = data.get("branch_name").getAsString();
                                            companyListView.setVisibility(View.GONE);
                                            groupListView.setVisibility(View.GONE);

                                            // Branch names are made distinct by appending spaces,
                                            // because selections are restored by matching item
                                            // text; for a second branch also named "North" the
                                            // loop yields "North ", and a third becomes "North  ".
                                            while (branchNameList.contains(name)) {
                                                name += " ";
                                            }

                                            branchNameList.add(name);
                                            branchIdList.add(id);
                                            lvBranch.setVisibility(View.VISIBLE);
                                            btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                                            groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                        }
                                        // context comes from BaseFragment; this adapter uses the
                                        // custom row layout, not the platform multiple-choice one.
                                        branchAdapter = new ArrayAdapter(context, R.layout.lay_live_track_filter, android.R.id.text1, branchNameList);
                                        lvBranch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                        lvBranch.setAdapter(branchAdapter);
                                        if (companyNames != null) {
                                            restoreBranchSelection(branchNames, lvBranch);
                                        }
                                        // An "All" row with only itself in the list stays
                                        // unchecked, since allOptionsChecked returns false when
                                        // there is nothing after index 0.
                                        lvBranch.setItemChecked(0, allOptionsChecked(lvBranch, branchNameList));
                                    } else {
                                        // Toast placed at the end edge with a 50-pixel horizontal
                                        // offset.
                                        Toast toast = Toast.makeText(context, context.getString(R.string.no_branch_available), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.END, 50, 0);
                                        toast.show();
                                        branchIdList.clear();
                                        branchNameList.clear();
                                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                                    }
                                    return;
                                default:
                                    showMessage(context.getString(R.string.oops_something_wrong_server));
                                    return;
                            }
                        } else {
                            showMessage(context.getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike the company and group loaders, a parsing exception here also
                        // shows a message.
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
     * Loads the report for the current range and filter fields; tripStatus is "Open" for the first
     * load from onCreateView and "Filter" for every user-triggered reload.
     */
    private void loadTravelSummary(final String tripStatus) {
        // Changing the text fires onTextChanged, which filters the adapter with an empty string
        // before the old items are cleared.
        searchEdit.setText(null);
        String toDate;
        // Seconds are zeroed so both bounds are sent on whole minutes in the dd-MM-yyyy HH:mm:ss
        // format, for example 05-03-2024 00:00:00.
        toCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        String fromDate = apiDateFormat.format(fromCalendar.getTime());
        toDate = apiDateFormat.format(toCalendar.getTime());

        progressDialog.show();

        // TextView.length() is the length of its text, so the "no data" or "no match" label is
        // hidden only when it has been given text before.
        if (noDataText.length() > 0) {
            searchEdit.setText("");
            searchEdit.clearFocus();
            noDataText.setVisibility(View.GONE);
        }
        if (travelAdapter != null) {
            travelAdapter.clearItems();
        }
        // Fixed arguments "1228", "Overview" and 0 are sent unchanged on every call; companyIds,
        // branchIds and groupIds may each be null when nothing is checked.
        getApiService().getTravelSummary("getTravelSummary", getSession().getUserId(), fromDate, toDate, companyIds, branchIds, groupIds, tripStatus, "1228", "Overview", 0, getSession().getLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<ArrayList<TravelSummaryItem>>>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ApiResponse<ArrayList<TravelSummaryItem>> travelSummaryItems) {
                        // The session filter value is cleared on each delivered response, whatever
                        // its status.
                        getSession().setFilterValue("");
                        progressDialog.dismiss();

                        if (travelSummaryItems != null) {
                            if (travelSummaryItems.getStatus().equalsIgnoreCase("SUCCESS")) {
                                ArrayList<TravelSummaryItem> items = travelSummaryItems.getData();
                                if (items.size() > 0) {
                                    noDataText.setVisibility(View.GONE);
                                    // Replaces the adapter items; the empty-list case shows the
                                    // "no data" label instead and leaves the adapter cleared from
                                    // above.
                                    travelAdapter.setItems(items);
                                } else {
                                    noDataText.setText(requireActivity().getString(R.string.no_data));
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showMessage(requireActivity().getString(R.string.oops_something_wrong_server));
                            }
                            // 0 is View.VISIBLE: a successful or failed status both close an open
                            // filter panel, but a null response does not.
                            if (filterPanel.getVisibility() == 0) {
                                filterPanel.setVisibility(View.INVISIBLE);
                                overlayImage.setVisibility(View.GONE);
                                setFilterPanelOffset(0);
                            }
                        } else {
                            showMessage(requireActivity().getString(R.string.oops_something_wrong_server));
                        }

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onDestroyView can dispose it. Each new request overwrites the
                        // previous handle.
                        requestDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only dismiss the dialog and show a message; the adapter stays
                        // cleared from the start of the call.
                        progressDialog.dismiss();
                        showMessage(requireActivity().getString(R.string.oops_something_wrong_server));
                    }
                });

    }

    @Override
    public void onDestroyView() {
        // Views are unbound first, then the pending report request is disposed so onNext and
        // onError are not delivered to this fragment's released views.
        super.onDestroyView();
        unbinder.unbind();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole screen and wires listeners; ButterKnife.bind must precede any use of
        // lvBranch or btnBranch below.
        rootView = inflater.inflate(R.layout.travel_summary_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);


        selectedCompanyNames = new ArrayList<>();


        selectedGroupNames = new ArrayList<>();
        selectedBranchNames = new ArrayList<>();

        // The cast assumes the host activity is an AppCompatActivity with a support action bar.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.TRAVEL_SUMMARY);
        reportLayout = rootView.findViewById(R.id.travelReportMain);
        filterPanel = rootView.findViewById(R.id.filterPanel);
        companyNameList = new ArrayList<>();
        companyIdList = new ArrayList<>();
        groupIdList = new ArrayList<>();
        groupNameList = new ArrayList<>();
        // Must run before loadTravelSummary, which uses searchEdit, noDataText and
        // progressDialog set here.
        initSearchViews();
        companyButton = rootView.findViewById(R.id.btnCompany);
        groupButton = rootView.findViewById(R.id.btnGroup);
        filterApplyButton = rootView.findViewById(R.id.btnFilterApply);
        companyListView = rootView.findViewById(R.id.lvCompany);
        groupListView = rootView.findViewById(R.id.lvGroup);
        overlayImage = rootView.findViewById(R.id.iv_overlay);

        // Company, group and branch list taps all arrive in onItemClick, which tells them apart by
        // view id.
        companyListView.setOnItemClickListener(this);
        groupListView.setOnItemClickListener(this);
        companyButton.setOnClickListener(this);
        groupButton.setOnClickListener(this);

        //filter Panel
        filterApplyButton.setOnClickListener(this);
        overlayImage.setOnClickListener(this);

        branchIdList = new ArrayList<String>();
        branchNameList = new ArrayList<String>();


        lvBranch.setOnItemClickListener(this);
        btnBranch.setOnClickListener(this);

        // Both calendars start at the time AppUtils.getCalendar returns; fromCalendar is then
        // moved to midnight so the first report covers today so far.
        fromCalendar = AppUtils.getCalendar(requireActivity());
        toCalendar = AppUtils.getCalendar(requireActivity());
        apiDateFormat = AppUtils.getDateFormat(requireActivity(), "dd-MM-yyyy HH:mm:ss");
        // Display pattern joins the session's date and time formats with a newline, so each date
        // button shows the date above the time.
        displayDateFormat = AppUtils.getDateFormat(requireActivity(), getSession().getDateFormat() + "\n" + getSession().getTimeFormat());

        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromDateButton.setText(displayDateFormat.format(fromCalendar.getTime()));
        toDateButton.setText(displayDateFormat.format(toCalendar.getTime()));

        // Picker callbacks write the chosen date into the calendars that isDateRangeValid,
        // loadTravelSummary and the detail intent read, and mirror it on the button.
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
        fromDateButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);
        travelListView.setOnItemClickListener(this);
        // Adapter must exist before loadTravelSummary, whose onNext calls setItems on it.
        travelAdapter = new TravelSummaryAdapter(requireActivity());
        travelListView.setAdapter(travelAdapter);
        loadTravelSummary("Open");
        return rootView;
    }

    /**
     * Shifts the report layout horizontally while the filter panel is displayed. An offset of 0 resets it.
     */
    public void setFilterPanelOffset(float offSet) {
        reportLayout.setTranslationX(offSet);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_livetracking, menu);
    }

    /**
     * Checks exactly the items whose text appears in the comma-separated string and unchecks the
     * rest; a null string leaves the list's checks as they were after clearing
     * selectedBranchNames.
     */
    public void restoreBranchSelection(String selectedBranchString, ListView listView) {
        selectedBranchNames.clear();
        if (selectedBranchString != null) {
            String[] val = selectedBranchString.split(",");
            selectedBranchNames.addAll(Arrays.asList(val));
            int itemCount = listView.getAdapter().getCount();

            for (int i = 0; i < itemCount; i++) {
                // The cast relies on the adapter holding Strings, which holds for branchAdapter
                // built from branchNameList.
                String itemText = (String) listView.getAdapter().getItem(i);

                if (selectedBranchNames.contains(itemText)) {
                    listView.setItemChecked(i, true);

                } else {
                    listView.setItemChecked(i, false);
                }
            }
        }
    }

    /**
     * Returns whether every option after the leading "All" entry is checked.
     */
    public boolean allOptionsChecked(ListView listView, ArrayList<String> optionNames) {
        boolean status = false;
        if (optionNames.size() > 0) {
            for (int i = 1; i < optionNames.size(); i++) {
                status = listView.isItemChecked(i);
                // Stops at the first unchecked item, so status is false whenever any real option
                // is unchecked.
                if (status == false)
                    break;
            }
        }
        return status;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Same matching rule as restoreBranchSelection, applied to the company list and
     * selectedCompanyNames.
     */
    public void restoreCompanySelection(String selectedCompanyString, ListView listView) {
        selectedCompanyNames.clear();
        if (selectedCompanyString != null) {
            String[] val = selectedCompanyString.split(",");
            selectedCompanyNames.addAll(Arrays.asList(val));
            int itemCount = listView.getAdapter().getCount();

            for (int i = 0; i < itemCount; i++) {
                String itemText = (String) listView.getAdapter().getItem(i);

                if (selectedCompanyNames.contains(itemText)) {
                    listView.setItemChecked(i, true);
                } else {
                    listView.setItemChecked(i, false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter menu item toggles the slide-in panel; other items fall through to the
        // superclass.
        if (item.getItemId() == R.id.menu_filter) {
            hideKeyboard();
            // 4 is View.INVISIBLE, the state hideFilterPanel and the overlay tap leave the panel
            // in; any other state takes the closing branch.
            if (filterPanel.getVisibility() == 4) {
                filterPanel.setVisibility(0);
                overlayImage.setVisibility(0);
                // Shifts the report left by the panel width so the panel appears beside it.
                setFilterPanelOffset((float) (-filterPanel.getWidth()));
                // On later openings with a loaded company list the company button stays clickable
                // during the reload; group and apply wait for loadCompanies.
                if (companyIdList.size() == 0) {
                    companyButton.setClickable(false);
                }
                groupButton.setClickable(false);
                filterApplyButton.setClickable(false);
                this.loadCompanies();
            } else {
                filterPanel.setVisibility(4);
                overlayImage.setVisibility(8);
                setFilterPanelOffset(0.0F);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called, and the filter menu item would not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Same matching rule as restoreBranchSelection, applied to the group list and
     * selectedGroupNames.
     */
    public void restoreGroupSelection(String selectedGroupString, ListView listView) {
        selectedGroupNames.clear();
        if (selectedGroupString != null) {
            String[] val = selectedGroupString.split(",");
            selectedGroupNames.addAll(Arrays.asList(val));
            int itemCount = listView.getAdapter().getCount();

            for (int i = 0; i < itemCount; i++) {
                String itemText = (String) listView.getAdapter().getItem(i);

                if (selectedGroupNames.contains(itemText)) {
                    listView.setItemChecked(i, true);
                } else {
                    listView.setItemChecked(i, false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        SlideDatePicker.Builder builder;
        switch (v.getId()) {
            case R.id.btnApply:
                // isDateRangeValid shows its own toast when it returns false, so nothing else is
                // done here.
                if (isDateRangeValid()) {
                    hideKeyboard();
                    loadTravelSummary("Filter");
                }
                return;
            case R.id.btnToDate:
                builder = new SlideDatePicker.Builder(requireActivity().getSupportFragmentManager());
                builder.setListener(toDateListener);
                // The picker opens on the current bound, and setMaxDate caps both pickers at the
                // time AppUtils.getCalendar returns when the button is tapped.
                builder.setInitialDate(toCalendar.getTime());
                builder.setTheme(1);
                builder.setIs24HourTime(AppUtils.is24HourFormat(requireActivity()));
                builder.setMaxDate(AppUtils.getCalendar(requireActivity()).getTime());
                builder.setIndicatorColor(Color.parseColor("#1B9FCF"));
                builder.build().show();
                return;
            case R.id.btnFromDate:
                builder = new SlideDatePicker.Builder(requireActivity().getSupportFragmentManager());
                builder.setListener(fromDateListener);
                builder.setInitialDate(fromCalendar.getTime());
                builder.setTheme(1);
                builder.setIs24HourTime(AppUtils.is24HourFormat(requireActivity()));
                builder.setMaxDate(AppUtils.getCalendar(requireActivity()).getTime());
                builder.setIndicatorColor(Color.parseColor("#1B9FCF"));
                builder.build().show();
                return;
            case R.id.btnCompany:
                // 0, 4 and 8 are View.VISIBLE, View.INVISIBLE and View.GONE; opening the company
                // list collapses the group and branch lists so one dropdown is open at a time.
                if (this.companyListView.getVisibility() == 0) {
                    this.companyListView.setVisibility(8);
                    this.companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    this.companyListView.setVisibility(0);
                    this.groupListView.setVisibility(8);
                    this.lvBranch.setVisibility(8);
                    this.companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    this.groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    this.btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    // Re-applies companyNames so the checks match the stored selection each time
                    // the list is opened.
                    this.restoreCompanySelection(this.companyNames, this.companyListView);

                }

                return;
            case R.id.btnGroup:
                if (this.groupListView.getVisibility() == 0) {
                    this.groupListView.setVisibility(8);
                    this.groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                } else if (this.companyIds != null) {
                    String selectedCompanyIds = this.companyIds;
                    this.loadGroups(selectedCompanyIds, branchIds);

                } else {
                    AppUtils.showToast(this.requireActivity(), this.requireActivity().getString(R.string.please_select_company));
                    this.companyListView.setVisibility(0);
                    this.groupListView.setVisibility(8);
                    this.lvBranch.setVisibility(8);
                    this.groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    this.companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    this.btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                }
                return;
            case R.id.btn_branch:
                if (this.lvBranch.getVisibility() == 0) {
                    this.lvBranch.setVisibility(8);
                    this.btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else if (this.companyIds != null) {
                    String selectedCompanyIds = this.companyIds;
                    this.loadBranches(selectedCompanyIds);
                } else {
                    AppUtils.showToast(this.requireActivity(), this.requireActivity().getString(R.string.please_select_company));
                    this.companyListView.setVisibility(0);
                    this.groupListView.setVisibility(8);
                    this.lvBranch.setVisibility(8);
                    this.btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    this.companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);

                }
                return;
            case R.id.btnFilterApply:
                if (!isDateRangeValid()) {
                    return;
                }
                // The report request starts before the panel is hidden; hideFilterPanel closes it
                // immediately instead of waiting for onNext.
                this.loadTravelSummary("Filter");
                this.hideFilterPanel();
                return;
            case R.id.iv_overlay:
                // Tapping the dimming overlay closes the panel without reloading the report.
                this.filterPanel.setVisibility(4);
                this.overlayImage.setVisibility(8);
                this.setFilterPanelOffset(0.0F);
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> view, View listItem, int position, long id) {
        switch (view.getId()) {
            case R.id.travelList:
                // Detail navigation uses the same range rules as a report reload.
                if (isDateRangeValid()) {
                    if (isInternetAvailable()) {
                        try {
                            TravelSummaryItem item = (TravelSummaryItem) travelAdapter.getItem(position);
                            getSession().setFilterValue("");
                            String unit = "";
                            // Only the part before the first "/" is passed, so a speed unit "km/h"
                            // becomes "km"; a null unit leaves the empty string.
                            if (item.getSpeedunit() != null && item.getSpeedunit().split("/").length > 0) {
                                unit = item.getSpeedunit().split("/")[0];
                            }
                            Intent detailIntent = new Intent(requireActivity(), TravelDetail.class);
                            // Both bounds are passed in the API date format, matching what
                            // loadTravelSummary sends.
                            detailIntent.putExtra(AppConstants.FROM_DATE, apiDateFormat.format(fromCalendar.getTime()));
                            detailIntent.putExtra(AppConstants.TO_DATE, apiDateFormat.format(toCalendar.getTime()));
                            detailIntent.putExtra("vehicleId", item.getVehicleId());
                            detailIntent.putExtra("vehicleNumber", item.getVehicleNumber());
                            detailIntent.putExtra(AppConstants.SPEED_UNIT, unit);
                            startActivity(detailIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This break skips showNoInternet, which is reached only when
                        // isInternetAvailable is false.
                        break;
                    }
                    showNoInternet();
                }
                break;
            case R.id.lvCompany:

                // Any company tap resets names and ids for company, group and branch, since groups
                // and branches depend on the chosen companies; they are rebuilt from the list's
                // checks below.
                companyNames = "";
                groupNames = "";

                companyIds = null;
                groupIds = null;
                branchIds = null;
                branchNames = "";

                // ListView toggles the tapped row before calling this listener, so
                // isItemChecked(0) already shows the new state of "All": unchecked clears every
                // row, checked ticks every row.
                if (position == 0 && !companyListView.isItemChecked(0)) {
                    for (int i = 0; i < companyListView.getAdapter().getCount(); i++) {
                        companyListView.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < companyListView.getAdapter().getCount(); i++) {
                        companyListView.setItemChecked(i, true);
                    }
                } else {
                    // Tapping a real company always unchecks "All"; it is re-checked below only if
                    // every company is now ticked.
                    companyListView.setItemChecked(0, false);
                }

                // An open group list belongs to the old company choice, so it is closed and its
                // lists emptied.
                if (groupListView.getVisibility() == View.VISIBLE) {
                    groupListView.setVisibility(View.GONE);
                    groupIdList.clear();
                    groupNameList.clear();
                }

                if (companyListView.getCheckedItemPositions() != null) {
                    companyNames = AppUtils.getCheckedNames(companyListView);
                    companyIds = AppUtils.getCheckedIds(companyListView, companyIdList);
                }
                // This runs after the names and ids were read. When the user ticks every item one
                // by one, "All" was unchecked while the selection was collected and only
                // gets checked here. When "All" itself was tapped, it was already checked during
                // collection.
                companyListView.setItemChecked(0, allOptionsChecked(companyListView, companyNameList));
                break;
            case R.id.lvGroup:


                // Only the group ids are reset here; groupNames is overwritten from the checks
                // just below.
                groupIds = null;

                // Same "All" handling as the company list: the tapped row has already been toggled
                // by ListView.
                if (position == 0 && !groupListView.isItemChecked(0)) {
                    for (int i = 0; i < groupListView.getAdapter().getCount(); i++) {
                        groupListView.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < groupListView.getAdapter().getCount(); i++) {
                        groupListView.setItemChecked(i, true);
                    }
                } else {
                    groupListView.setItemChecked(0, false);
                }

                if (groupListView.getCheckedItemPositions() != null) {
                    groupNames = AppUtils.getCheckedNames(groupListView);
                    groupIds = AppUtils.getCheckedIds(groupListView, groupIdList);
                }
                groupListView.setItemChecked(0, allOptionsChecked(groupListView, groupNameList));
                break;
            case R.id.lv_branch:


                // A branch change also drops the group selection, because loadGroups fetches
                // groups with the branch ids.
                branchIds = null;
                groupIds = null;
                groupNames = "";

                // Same "All" handling as the company list: the tapped row has already been toggled
                // by ListView.
                if (position == 0 && !lvBranch.isItemChecked(0)) {
                    for (int i = 0; i < lvBranch.getAdapter().getCount(); i++) {
                        lvBranch.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < lvBranch.getAdapter().getCount(); i++) {
                        lvBranch.setItemChecked(i, true);
                    }
                } else {
                    lvBranch.setItemChecked(0, false);
                }
                if (lvBranch.getCheckedItemPositions() != null) {
                    branchNames = AppUtils.getCheckedNames(lvBranch);
                    branchIds = AppUtils.getCheckedIds(lvBranch, branchIdList);
                }
                // Applied after the names and ids are read, as for the company list.
                lvBranch.setItemChecked(0, allOptionsChecked(lvBranch, branchNameList));
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence str, int i, int i1, int i2) {
        try {
            // Scrolls to the top so the filtered results start from the first row.
            travelListView.smoothScrollToPosition(0);
            // The query is lower-cased with Locale.ENGLISH before the adapter filters, so the
            // result does not vary with the device locale.
            String filterString = searchEdit.getText().toString().toLowerCase(Locale.ENGLISH);
            travelAdapter.filter(filterString);

            if (travelAdapter.getCount() == 0) {
                String labelText = requireActivity().getString(R.string.no_match_found_for);
                noDataText.setText(labelText);
                // For a label of 18 characters and input "abc", the text is the label, a space and
                // "abc", and the range passed is 18 to 22, spanning the space and the typed text.
                AppUtils.highlightText(labelText + " " + str.toString(), labelText.length(), (labelText.length() + str.length() + 1), noDataText);
                noDataText.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Checks whether the selected date range is valid
     *
     * @return True if selected date values are valid
     */
    public boolean isDateRangeValid() {

        // Integer division truncates toward zero: a gap of 7 days 23 hours 59 minutes gives days 7
        // and passes, while 8 days gives days 8 and is rejected.
        long diffMillies = toCalendar.getTimeInMillis() - fromCalendar.getTimeInMillis();
        long mins = diffMillies / (1000 * 60);
        long days = diffMillies / (1000 * 60 * 60 * 24);

        // A negative gap shorter than one minute truncates to mins 0, so it counts as valid.
        if (mins < 0) {
            Toast.makeText(requireActivity(), requireActivity().getString(R.string.to_date_must_be_grater_then_from_date), Toast.LENGTH_LONG).show();
            return false;
        } else if (days > 7) {
            Toast.makeText(requireActivity(), requireActivity().getString(R.string.date_difference_not_allow_more_then_seven_day), Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }
}
