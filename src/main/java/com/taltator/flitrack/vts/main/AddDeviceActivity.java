/*
 * Collects the details of a new GPS device and sends them to the server in one save request.
 * onCreate makes one combined request for device models, vehicle models, resellers and companies,
 * and a separate request for time zones. The spinners then cascade: a reseller choice reloads
 * companies, device models, themes and user groups, and a company choice reloads branches and
 * users. Picking a device model from the autocomplete list loads its port specifications into a
 * bottom sheet. The listeners write the chosen ids into fields, and the save click validates the
 * form in a fixed order before sending those ids.
 */
package com.taltator.flitrack.vts.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import app.tracking.core.data.network.ApiResponse;
import com.taltator.flitrack.vts.models.DashboardResponse;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.DeviceModelAdapter;
import com.taltator.flitrack.vts.adapters.PortAllocationAdapter;
import com.taltator.flitrack.vts.adapters.SpinnerItemAdapter;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.ConnectivityUtils;
import com.taltator.flitrack.vts.models.AddDeviceSpinnerItem;
import com.taltator.flitrack.vts.models.PortAllocationItem;
import com.taltator.flitrack.vts.models.TimeZoneBean;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.LockableBottomSheetBehavior;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for every spinner, the save button, the model dropdown, and the
 * model field's text and focus, so each handler branches on the view id. All these ids and names
 * live in fields shared between the handlers.
 */
public class AddDeviceActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, View.OnFocusChangeListener {


    /**
     * None of these view fields is assigned in this class's code; they are first used in onCreate
     * after ButterKnife.bind, so nothing may touch them before that call.
     */
    ImageView imgSelectPort;

    Toolbar tbPortAllocation;

    Toolbar toolbar;

    Button btnPort;

    AppCompatCheckBox chVehicleLicence;

    PasswordEditText edExpireDate;

    ViewGroup panelExpireDate;

    AppCompatAutoCompleteTextView actDeviceModel;

    RecyclerView rvPortAllocation;

    Button btnCancel;

    NestedScrollView scrollView;

    ImageView imgBlur;

    PasswordEditText edBranch;

    PasswordEditText edCompany;

    PasswordEditText edVehicleNumber;

    AppCompatEditText edSimNumber;

    AppCompatEditText edMobileNumber;

    PasswordEditText edLoginId;

    PasswordEditText edPassword;

    PasswordEditText edReTypePassword;

    AppCompatEditText edImei;

    ViewGroup panelAddUser;

    ViewGroup panelBranchName;

    AppCompatSpinner spBranch;

    AppCompatSpinner spCompany;

    ViewGroup panelCompany;

    ViewGroup panelCompanyName;

    ViewGroup panelReseller;

    AppCompatSpinner spReseller;

    AppCompatSpinner spTheme;

    AppCompatSpinner spUser;

    AppCompatSpinner spVehicleModel;

    AppCompatSpinner spUserGroup;

    AppCompatSpinner spTimeZone;

    /**
     * Holds this activity; used wherever a Context is needed for toasts and connectivity checks
     * inside callbacks.
     */
    private Context context;
    /**
     * Drives the port specification sheet. PortSheetCallback locks it when it is a
     * LockableBottomSheetBehavior.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Each spinner gets its own adapter. getItemName maps a spinner back to one of them by view
     * id.
     */
    private SpinnerItemAdapter resellerAdapter;
    private SpinnerItemAdapter companyAdapter;
    private SpinnerItemAdapter branchAdapter;
    private SpinnerItemAdapter userAdapter;
    private SpinnerItemAdapter themeAdapter;
    private SpinnerItemAdapter userGroupAdapter;
    private SpinnerItemAdapter vehicleModelAdapter;
    private SpinnerItemAdapter timeZoneAdapter;

    /**
     * Shows the ports of the picked device model; its selected count is what updatePortButton
     * shows on btnPort after the sheet closes.
     */
    private PortAllocationAdapter portAllocationAdapter;
    private DeviceModelAdapter deviceModelAdapter;
    /**
     * Filled only by loadPortSpecification and emptied when the model field is cleared. The port
     * button opens the sheet only while this list is non-empty.
     */
    private ArrayList<PortAllocationItem> portAllocationItems;

    /**
     * resellerId starts from the session and is replaced by the first RESELLERDATA row for
     * reseller and company admin users, or by the reseller spinner choice. expireDate stays null
     * until a date is picked and is reset to null when the licence box is unchecked.
     */
    private String resellerId, expireDate;
    /**
     * These ids stay 0 until a listener stores a choice, and they are sent as they are when the
     * device is saved. The "select" and "add new" rows both carry id 0.
     */
    private int userId;
    private int branchId;
    private int companyId;
    /**
     * Set only in onItemClick when a model is picked from the dropdown, never from typed text.
     */
    private int deviceModelId;
    private int vehicleModelId;
    private int themeId;
    private int userGroupId;
    /** The reseller position last acted on; the spinner starts on "select" (0). */
    private int resellerPosition;
    /**
     * Supplies the date the picker opens on and keeps each picked date, so reopening the picker
     * starts on the last choice.
     */
    private Calendar calendar;
    /**
     * The API format always ends in the literal 00:00:00, so only the day part comes from the
     * calendar; the display format follows the session's date pattern.
     */
    private SimpleDateFormat apiDateFormat, displayDateFormat;

    /**
     * Overwritten by the language field of each addDevice reply that has one, and then used to
     * decide whether localMessage is shown.
     */
    private String language = "en";
    /**
     * Name of the last model picked from the dropdown. Save and the port button compare it with
     * the trimmed field text, so text that was typed and never picked does not count as a model.
     */
    private String selectedDeviceModelName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.add_device_activity);
        context = this;
        // Must run before any view field is touched; the toolbar and spinner calls below depend on
        // it.
        ButterKnife.bind(this);

        calendar = AppUtils.getCalendar(this);
        calendar = AppUtils.getCalendar(this);
        // The date formats come from AppUtils with this activity, and the display pattern is read
        // from the session once, at creation.
        apiDateFormat = AppUtils.createDateFormat(this, "yyyy-MM-dd 00:00:00");
        displayDateFormat = AppUtils.createDateFormat(this, getSession().getDateFormatPattern());

        // A peek height of 0 makes the collapsed sheet fully hidden, so the ports appear only when
        // the sheet is expanded.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.view_port_specification));
        bottomSheetBehavior.setPeekHeight(0);


        // The callback swaps the toolbar and the blur overlay as the sheet opens and closes.
        bottomSheetBehavior.addBottomSheetCallback(new PortSheetCallback());
        tbPortAllocation.setTitle(getString(R.string.port_specification));

        initToolbar();

        enableBackButton();
        setToolbarTitle(getString(R.string.add_device));


        resellerAdapter = new SpinnerItemAdapter(this);
        branchAdapter = new SpinnerItemAdapter(this);
        companyAdapter = new SpinnerItemAdapter(this);
        themeAdapter = new SpinnerItemAdapter(this);
        userAdapter = new SpinnerItemAdapter(this);
        userGroupAdapter = new SpinnerItemAdapter(this);
        vehicleModelAdapter = new SpinnerItemAdapter(this);
        timeZoneAdapter = new SpinnerItemAdapter(this);

        // The device model list is an autocomplete suggestion list, not a spinner, so its entries
        // carry no "select" row.
        deviceModelAdapter = new DeviceModelAdapter(this);
        portAllocationAdapter = new PortAllocationAdapter(this, false);
        portAllocationItems = new ArrayList<>();

        spReseller.setAdapter(resellerAdapter);
        spCompany.setAdapter(companyAdapter);
        spBranch.setAdapter(branchAdapter);
        spUser.setAdapter(userAdapter);
        spTheme.setAdapter(themeAdapter);
        spTimeZone.setAdapter(timeZoneAdapter);
        spUserGroup.setAdapter(userGroupAdapter);
        spVehicleModel.setAdapter(vehicleModelAdapter);
        // A new company has no branches yet, so the branch list offers "select" and "add new" from the start.
        branchAdapter.setItems(new ArrayList<>(Arrays.asList(new AddDeviceSpinnerItem(0, getString(R.string.select)), new AddDeviceSpinnerItem(0, getString(R.string.add_new)))));

        // A threshold of 1 shows suggestions after the first typed character.
        actDeviceModel.setThreshold(1);
        actDeviceModel.setAdapter(deviceModelAdapter);
        rvPortAllocation.setAdapter(portAllocationAdapter);

        // Only the save button is wired here; the spinner listeners are attached after the initial
        // data arrives.
        findViewById(R.id.btn_save).setOnClickListener(this);

        // The watcher empties the port data when the field is cleared, and the focus listener
        // opens the dropdown as soon as the field gains focus.
        actDeviceModel.addTextChangedListener(this);
        actDeviceModel.setOnFocusChangeListener(this);

        Log.e("AddDevice", getSession().getResellerId() + "  : ResellerId");


        // Default reseller for the requests below; loadInitialData may replace it.
        resellerId = getSession().getResellerId();

        // Shows a zero port count until ports are chosen.
        updatePortButton(0);

        // Without a connection the screen closes straight away. Otherwise the initial data and the
        // time zones are requested in parallel, and neither reply waits for the other.
        if (isInternetAvailable()) {
            loadInitialData();
            loadTimeZones();
        } else {
            showMessage(getString(R.string.no_internet));
            finish();
        }
    }


    /**
     * Requests the companies of the current resellerId and hands the data array, as JSON text, to
     * populateCompanies, the same parser used for COMPANYDATA. A parse error inside the callback
     * is only printed and shows no message.
     */
    private void loadCompanies() {
        showProgress(true);

        getApiService().getCompany("getCompany", getSession().getUserId(), String.valueOf(resellerId)).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                try {
                    showProgress(false);
                    DashboardResponse dashboardResponse = response.body();
                    if (dashboardResponse != null) {
                        if (dashboardResponse.status.equals("SUCCESS")) {

                            // The Gson array is turned back into text so the org.json based
                            // populate methods can parse it.
                            String jasonObject = dashboardResponse.data.toString();

                            populateCompanies(jasonObject);

                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        showMessage(getString(R.string.oops_something_wrong_server));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                showProgress(false);
                showMessage(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    /**
     * Requests the device models of the current resellerId. populateDeviceModels also empties the
     * model field, which in turn clears any loaded ports.
     */
    private void loadDeviceModels() {

        showProgress(true);
        getApiService().getDeviceModels("getGPSDeviceModel", resellerId).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                showProgress(false);
                try {
                    DashboardResponse dashboardResponse = response.body();
                    if (dashboardResponse != null) {
                        if (dashboardResponse.status.equals("SUCCESS")) {

                            String jasonObject = dashboardResponse.data.toString();

                            populateDeviceModels(jasonObject);

                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        showMessage(getString(R.string.oops_something_wrong_server));
                    }

                } catch (Exception e) {
                    showMessage("error");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                showProgress(false);
                showMessage(getString(R.string.oops_something_wrong_server));
            }
        });

    }

    /**
     * One request returns four nested lists in the first data element. The user type name then
     * decides whether the reseller and company are fixed from that data or left for the user to
     * pick. Whatever the outcome, the spinner and dropdown listeners are attached at the end.
     */
    private void loadInitialData() {

        showProgress(true);

        getApiService().getDeviceAddData("getGpsDeviceResellerDeviceModelVehicleModel", getSession().getUserId(), getSession().getResellerId(), "Open", "1131", "Detail", 0, getSession().getProjectId()).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                showProgress(false);

                try {

                    DashboardResponse dashboardResponse = response.body();
                    if (dashboardResponse != null) {

                        if (dashboardResponse.status.equals("SUCCESS")) {

                            // An empty data array leaves every list as it is, and the listeners
                            // are still attached below.
                            if (dashboardResponse.data.size() > 0) {

                                JsonObject jsonObject = dashboardResponse.data.get(0);

                                // A missing key makes get return null and toString throw. That
                                // lands in the catch, which shows "error", and the listener wiring
                                // after the try still runs.
                                String deviceModelData = jsonObject.get("DEVICEMODELDATA").toString();
                                String resellerData = jsonObject.get("RESELLERDATA").toString();
                                String vehicleModelData = jsonObject.get("VEHICLEMODELDATA").toString();
                                String companyData = jsonObject.get("COMPANYDATA").toString();

                                populateDeviceModels(deviceModelData);

                                populateVehicleModels(vehicleModelData);

                                if (resellerData != null) {
                                    // Reseller and company admin users are tied to the first
                                    // reseller row, and its themes load at once; the reseller
                                    // panel is not made visible for them, so save skips the
                                    // reseller check. Other users get the reseller and company
                                    // panels and choose for themselves.
                                    if (getSession().getUserTypeName().equals("reseller") || getSession().getUserTypeName().equals("company admin")) {
                                        JSONArray jsonArray = new JSONArray(resellerData);
                                        JSONObject response1 = jsonArray.getJSONObject(0);
                                        resellerId = response1.getString("RESELLERID");
                                        loadThemes();
                                    } else {
                                        panelReseller.setVisibility(View.VISIBLE);
                                        panelCompany.setVisibility(View.VISIBLE);
                                        populateResellers(resellerData);
                                    }
                                }

                                if (companyData != null) {
                                    // A company admin is tied to the first company row, and its
                                    // branches and users load right away. Everyone else sees the
                                    // company spinner filled from COMPANYDATA.
                                    if (getSession().getUserTypeName().equals("company admin")) {

                                        JSONArray jsonArray = new JSONArray(companyData);
                                        JSONObject response1 = jsonArray.getJSONObject(0);
                                        companyId = response1.getInt("COMPANYID");
                                        loadLocations();
                                        loadUsers();

                                    } else {
                                        panelCompany.setVisibility(View.VISIBLE);
                                        populateCompanies(companyData);
                                    }
                                }
                            }
                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        showMessage(getString(R.string.oops_something_wrong_server));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("error");
                }
                // The listeners are attached only after the lists are filled, so the first report
                // from each spinner is its settled row 0 rather than a reaction to half-loaded
                // data.
                spReseller.setOnItemSelectedListener(AddDeviceActivity.this);
                spCompany.setOnItemSelectedListener(AddDeviceActivity.this);
                spBranch.setOnItemSelectedListener(AddDeviceActivity.this);
                spUser.setOnItemSelectedListener(AddDeviceActivity.this);
                spTheme.setOnItemSelectedListener(AddDeviceActivity.this);
                spUserGroup.setOnItemSelectedListener(AddDeviceActivity.this);
                spVehicleModel.setOnItemSelectedListener(AddDeviceActivity.this);

                // A dropdown click records the picked model and loads its ports; a plain click on
                // the field needs onClick, which reacts only to the save id.
                actDeviceModel.setOnItemClickListener(AddDeviceActivity.this);
                actDeviceModel.setOnClickListener(AddDeviceActivity.this);
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                showProgress(false);
                showMessage(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    /**
     * Rebuilds the branch list for the current companyId: "select" and "add new" first, both with
     * id 0, then one row per LOCATIONID and LOCATIONNAME. No progress indicator is shown for this
     * request.
     */
    private void loadLocations() {

        getApiService().getLocation("getLocation", companyId).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                try {
                    DashboardResponse dashboardResponse = response.body();
                    if (dashboardResponse != null) {
                        if (dashboardResponse.status.equals("SUCCESS")) {


                            ArrayList<AddDeviceSpinnerItem> items = new ArrayList<>();
                            items.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.select)));
                            items.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.add_new)));

                            if (dashboardResponse.data.size() > 0) {

                                for (int i = 0; i < dashboardResponse.data.size(); i++) {
                                    JsonObject object = dashboardResponse.data.get(i);

                                    int id = object.get("LOCATIONID").getAsInt();
                                    String name = object.get("LOCATIONNAME").getAsString();

                                    items.add(new AddDeviceSpinnerItem(id, name));

                                }
                            }

                            branchAdapter.setItems(items);


                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        showMessage(getString(R.string.oops_something_wrong_server));
                    }
                } catch (Exception e) {
                    showMessage("error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                showMessage(getString(R.string.oops_something_wrong_server));
            }
        });

    }


    /**
     * Loads users for the current resellerId, companyId and branchId, offering only a "select" row
     * (id 0) before the user rows. The outer try covers only building and enqueuing the call;
     * reply errors are handled inside the callback.
     */
    private void loadUsers() {

        try {
            getApiService().getUsers("getUsers", resellerId, companyId, branchId).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    try {
                        DashboardResponse dashboardResponse = response.body();

                        if (dashboardResponse != null) {
                            if (dashboardResponse.status.equals("SUCCESS")) {
                                ArrayList<AddDeviceSpinnerItem> items = new ArrayList<>();
                                items.add(new AddDeviceSpinnerItem(0, getString(R.string.select)));
                                for (int i = 0; i < dashboardResponse.data.size(); i++) {
                                    JsonObject jsonObject = dashboardResponse.data.get(i);

                                    int id = jsonObject.get("USERID").getAsInt();
                                    String name = jsonObject.get("USERNAME").getAsString();

                                    items.add(new AddDeviceSpinnerItem(id, name));
                                }

                                userAdapter.setItems(items);


                            } else {
                                showMessage(getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        showMessage("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable t) {
                    showMessage(getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Themes get no placeholder. A reseller choice empties them first, and themeId changes only
     * through onItemSelected.
     */
    private void loadThemes() {
        // Sorts the reply by shape: rows with a USERGROUPID go to the user group list, and every
        // other row must have THEMEID and THEMENAME. Both adapters are replaced only when data is
        // non-empty, so an empty reply leaves the lists as the reseller choice emptied them.
        getApiService().getTheme("getVTSTheme", resellerId).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {

                try {
                    DashboardResponse dashboardResponse = response.body();

                    if (dashboardResponse != null) {

                        if (dashboardResponse.status.equals("SUCCESS")) {

                            ArrayList<AddDeviceSpinnerItem> addDeviceSpinnerItems = new ArrayList<>();
                            // The reseller's user groups come in the same reply, as rows with a USERGROUPID.
                            ArrayList<AddDeviceSpinnerItem> userGroups = new ArrayList<>();
                            if (dashboardResponse.data.size() > 0) {

                                for (int i = 0; i < dashboardResponse.data.size(); i++) {

                                    JsonObject jsonObject = dashboardResponse.data.get(i);
                                    if (jsonObject.has("USERGROUPID")) {
                                        userGroups.add(new AddDeviceSpinnerItem(jsonObject.get("USERGROUPID").getAsInt(), jsonObject.get("USERGROUPNAME").getAsString()));
                                        continue;
                                    }
                                    int id = jsonObject.get("THEMEID").getAsInt();
                                    String theme = jsonObject.get("THEMENAME").getAsString();

                                    addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(id, theme));


                                }
                                themeAdapter.setItems(addDeviceSpinnerItems);
                                userGroupAdapter.setItems(userGroups);
                            }


                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        showMessage(getString(R.string.oops_something_wrong_server));
                    }
                } catch (Exception e) {
                    showMessage("error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                showMessage(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    /**
     * Maps a spinner to its adapter by view id to read the name at a position. Any id not listed
     * falls through to vehicleModelAdapter, which is how save reads the vehicle model spinner.
     */
    private String getItemName(Spinner spinner, int position) {
        SpinnerItemAdapter adapter = null;
        switch (spinner.getId()) {
            case R.id.sp_reseller:
                adapter = resellerAdapter;
                break;
            case R.id.sp_company:
                adapter = companyAdapter;
                break;
            case R.id.sp_branch:
                adapter = branchAdapter;
                break;
            case R.id.sp_user:
                adapter = userAdapter;
                break;
            default:
                adapter = vehicleModelAdapter;
                break;

        }
        return adapter.getItem(position).getName();
    }

    /**
     * The selections cascade: reseller, then company, then branch and user. Choosing a higher
     * level empties the lists beneath it before anything is reloaded, so entries from the previous
     * parent never stay visible. companyId and userId keep their earlier values until their own
     * spinners report a new selection; a company choice clears branchId.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String itemName;
        switch (adapterView.getId()) {
            case R.id.sp_reseller:
                // The spinner settling on "select" once the listener is attached is no choice, and
                // must not clear the companies filled from COMPANYDATA.
                if (i == resellerPosition)
                    break;
                resellerPosition = i;
                // The numeric id becomes the string the requests take; the "select" row makes
                // resellerId "0".
                resellerId = resellerAdapter.getItem(i).getId() + "";
                itemName = resellerAdapter.getItem(i).getName();
                branchAdapter.clearItems();
                userAdapter.resetItems();
                companyAdapter.clearItems();
                spBranch.setSelection(0);
                spUser.setSelection(0);
                spCompany.setSelection(0);
                userGroupAdapter.removeItems();
                // Emptied as well, so the new reseller's first theme is reported as chosen.
                themeAdapter.removeItems();

                // Only a real reseller triggers loading. Offline, the spinner is set back to row
                // 0; because that row differs from the stored position, it is reported again as a
                // "select" choice, which clears the lists once more without loading.
                if (!itemName.equals(getResources().getString(R.string.select))) {

                    if (ConnectivityUtils.isConnected(context)) {

                        // The three requests run independently and may finish in any order; each
                        // fills only its own lists.
                        loadCompanies();
                        loadDeviceModels();
                        loadThemes();
                    } else {
                        AppUtils.showToast(context, getString(R.string.internet_connection_not_available));
                        spReseller.setSelection(0);

                    }
                }
                break;


            case R.id.sp_company:
                itemName = companyAdapter.getItem(i).getName();
                // "select" and "add new" both give companyId 0. When "add new" is chosen, the
                // typed company name sent at save is what tells them apart.
                companyId = companyAdapter.getItem(i).getId();
                // The users are loaded below for the company alone, not a branch of the last one.
                branchId = 0;
                branchAdapter.clearItems();
                userAdapter.resetItems();
                spBranch.setSelection(0);
                spUser.setSelection(0);

                // These comparisons ignore case, while the save checks use exact equals on the
                // same strings.
                if (itemName.equalsIgnoreCase(getResources().getString(R.string.select))) {
                    panelCompanyName.setVisibility(View.GONE);

                } else if (itemName.equalsIgnoreCase(getResources().getString(R.string.add_new))) {
                    panelCompanyName.setVisibility(View.VISIBLE);

                } else {
                    panelCompanyName.setVisibility(View.GONE);
                    if (ConnectivityUtils.isConnected(context)) {
                        loadLocations();
                        loadUsers();
                    } else {
                        AppUtils.showToast(context, getString(R.string.internet_connection_not_available));
                        // Setting row 0 comes back into this case as "select", which hides the
                        // company name panel.
                        spCompany.setSelection(0);
                    }

                }

                break;

            case R.id.sp_branch:
                itemName = branchAdapter.getItem(i).getName();
                // Either placeholder gives branchId 0. Picking a branch only records the id; users
                // are not reloaded here, so the user list stays the one loaded for the company.
                branchId = branchAdapter.getItem(i).getId();

                if (itemName.equalsIgnoreCase(getResources().getString(R.string.select))) {
                    spBranch.setSelection(0);
                    panelBranchName.setVisibility(View.GONE);
                }

                else if (itemName.equalsIgnoreCase(getResources().getString(R.string.add_new))) {
                    panelBranchName.setVisibility(View.VISIBLE);

                } else {
                    panelBranchName.setVisibility(View.GONE);
                }


                break;

            case R.id.sp_user:
                if (userAdapter.getItem(i).getName()
                        .equalsIgnoreCase(getResources().getString(R.string.select))) {

                    // Row 0 is the "select" row, so no user is sent as 0.
                    userId = 0;


                } else {
                    userId = userAdapter.getItem(i).getId();

                }


                break;

            case R.id.sp_theme:
                // Themes have no placeholder, so the first theme of each new list becomes themeId
                // once the spinner reports it.
                themeId = themeAdapter.getItem(i).getId();
                break;

            case R.id.sp_user_group:
                // If the new reseller has no user groups, the list stays empty, no selection is
                // reported, and userGroupId keeps its last value.
                userGroupId = userGroupAdapter.getItem(i).getId();
                break;

            case R.id.sp_vehicle_model:
                // The "select" row gives 0; save rejects that row by its name before sending.
                vehicleModelId = vehicleModelAdapter.getItem(i).getId();
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    // Selects the first entry whose id is 0
    private void selectDefaultItem(Spinner spinner) {
        // Picks the first item with id 0 and leaves the selection alone when none has it. Time
        // zone ids come from getTimezoneValue, so for values 3, 5, 0 and 0 the third row, index 2,
        // is selected.
        ArrayList<AddDeviceSpinnerItem> items = ((SpinnerItemAdapter) spinner.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == 0) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    
    @Override
    public void onClick(View view) {

        try {
            String errorMessage = null;

            if (view.getId() == R.id.btn_save) {

                // The reseller and company checks apply only while their panels are visible, which
                // loadInitialData decides from the user type.
                if (panelReseller.getVisibility() == View.VISIBLE &&
                        getItemName(spReseller, spReseller.getSelectedItemPosition()).equals(getResources().getString(R.string.select))) {

                    errorMessage = getString(R.string.select_reseller);
                } else if (panelCompany.getVisibility() == View.VISIBLE &&
                        getItemName(spCompany, spCompany.getSelectedItemPosition()).equals(getResources().getString(R.string.select))) {

                    errorMessage = getString(R.string.select_company);

                } else if (panelCompany.getVisibility() == View.VISIBLE &&
                        getItemName(spCompany, spCompany.getSelectedItemPosition()).equals(getResources().getString(R.string.add_new)) &&
                        !AppUtils.validateField(edCompany, getString(R.string.enter_company_name), view)) {

                } else if (getItemName(spBranch, spBranch.getSelectedItemPosition()).equals(getResources().getString(R.string.select))) {
                    errorMessage = getString(R.string.select_branch);
                } else if (getItemName(spBranch, spBranch.getSelectedItemPosition()).equals(getResources().getString(R.string.add_new)) &&
                        !AppUtils.validateField(edBranch, getString(R.string.enter_branch_name), view)) {

                } else if (!AppUtils.validateField(edVehicleNumber, getString(R.string.enter_vehicle_number), view)) {

                } else if (getItemName(spVehicleModel, spVehicleModel.getSelectedItemPosition()).equals(getResources().getString(R.string.select))) {
                    errorMessage = getString(R.string.select_vehicle_model);
                } else if (!AppUtils.validateField(edSimNumber, getString(R.string.enter_valid_sim_number), view)) {

                } else if (!AppUtils.validateField(edImei, getString(R.string.enter_imei_number), view)) {

                } else if (!AppUtils.validateField(actDeviceModel, getString(R.string.select_device_model), view)) {

                } else if (!selectedDeviceModelName.equals(actDeviceModel.getText().toString().trim())) {
                    AppUtils.showToast(context, getString(R.string.select_device_model));
                } else if (chVehicleLicence.isChecked() && edExpireDate.getText().toString().trim().equals("")) {

                    showMessage(getString(R.string.select_expire_date));


                } else {

                    // All text fields are read and sent whatever their panels show, so a hidden
                    // company or branch name field sends whatever text it holds.
                    String branchName = edBranch.getText().toString().trim();
                    String companyName = edCompany.getText().toString().trim();
                    String userName = edLoginId.getText().toString().trim();
                    String newPassword = edPassword.getText().toString().trim();
                    String mobileNo = edMobileNumber.getText().toString().trim();
                    String vehicleNo = edVehicleNumber.getText().toString().trim();
                    String simNo = edSimNumber.getText().toString().trim();
                    String deviceNo = edImei.getText().toString().trim();
                    // The time zone id is the timezone value of the selected row, not its
                    // position.
                    String timeZoneId = String.valueOf(timeZoneAdapter.getItem(spTimeZone.getSelectedItemPosition()).getId());

                    if (isInternetAvailable()) {

                        showProgress(true);

                        // Every id field is sent at its current value, including zeros for
                        // placeholder choices, along with the port choices collected by the
                        // adapter.
                        getApiService().addDevice("setAddDeviceData", resellerId,
                                companyId,
                                companyName,
                                branchId,
                                branchName,
                                userId,
                                userName,
                                newPassword,
                                mobileNo,
                                themeId,
                                userGroupId,
                                vehicleNo,
                                vehicleModelId,
                                simNo,
                                deviceNo,
                                deviceModelId,
                                getSession().getLoginUserId(),
                                expireDate,
                                portAllocationAdapter.getPortAllocationData(),
                                timeZoneId,
                                "Insert",
                                "1131", "Detail", 0, getSession().getProjectId()).enqueue(new Callback<DashboardResponse>() {
                            @Override
                            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                                try {
                                    showProgress(false);
                                    DashboardResponse dashboardResponse = response.body();
                                    if (dashboardResponse != null) {
                                        // The language stays stored after this reply, so later
                                        // failed saves on this screen keep using it.
                                        if (dashboardResponse.language != null) {
                                            language = dashboardResponse.language;
                                        }
                                        // On success the screen closes; on failure the server's
                                        // own message is shown instead of a fixed string.
                                        if (dashboardResponse.status.equals("SUCCESS")) {
                                            showMessage(getString(R.string.success));
                                            finish();
                                        } else {
                                            String messageResId = dashboardResponse.message;
                                            // localMessage replaces message only when
                                            // AppUtils.isSupportedLanguage accepts the language and a
                                            // local message is present.
                                            if (AppUtils.isSupportedLanguage(language) && dashboardResponse.localMessage != null) {
                                                messageResId = dashboardResponse.localMessage;
                                            }
                                            showMessage(messageResId);
                                        }
                                    } else {
                                        showMessage(getString(R.string.oops_something_wrong_server));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                                showProgress(false);
                                showMessage(getString(R.string.oops_something_wrong_server));
                            }
                        });

                    } else {
                        showNoInternet();
                    }
                }
                // Only the spinner and date checks set errorMessage.
                if (errorMessage != null) {
                    AppUtils.showSnackbar(view, errorMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e", e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (isInternetAvailable()) {
            AddDeviceSpinnerItem item = deviceModelAdapter.getItem(i);

            deviceModelId = item.getId();
            actDeviceModel.setText(item.getName());
            selectedDeviceModelName = item.getName();


            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(actDeviceModel.getWindowToken(), 0);
            loadPortSpecification(String.valueOf(deviceModelId));

        } else {

            actDeviceModel.setText(null);
            showNoInternet();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only an empty field clears the port data. Partial edits keep the old ports, but save and
        // the port button then reject the text because it no longer matches the picked name.
        if (charSequence.toString().equals("")) {
            portAllocationAdapter.clearItems();
            portAllocationItems.clear();
            updatePortButton(0);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus opens the full suggestion list even before any text is typed.
        if (hasFocus)
            actDeviceModel.showDropDown();

    }

    public boolean onTouchDeviceModel() {
        // Posting defers the dropdown until the current touch event has been handled; returning
        // false leaves the touch unconsumed so normal handling still runs.
        actDeviceModel.post(new Runnable() {
            @Override
            public void run() {

                actDeviceModel.showDropDown();
                actDeviceModel.requestFocus();

            }
        });
        return false;
    }

    /**
     * Unchecking drops the picked date and replaces the calendar with a fresh one from AppUtils,
     * so the next picker no longer opens on the discarded date.
     */
    void onChekedVehicleLicence(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            panelExpireDate.setVisibility(View.VISIBLE);
        } else {
            expireDate = null;
            edExpireDate.setText(null);
            panelExpireDate.setVisibility(View.GONE);
            calendar = AppUtils.getCalendar(this);
        }
    }

    void onClickExpireDate(View v) {
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // A confirmed pick updates the calendar, then writes the API form into expireDate and the
        // display form into the field, both from the same calendar time.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            expireDate = apiDateFormat.format(calendar.getTime());
            edExpireDate.setText(displayDateFormat.format(calendar.getTime()));
            Log.e("Seeeeee", expireDate);

        }, mYear, mMonth, mDay);
        // The dialog itself is the positive button's listener, because a DatePickerDialog forwards
        // its positive click to the date callback; the negative button has no listener and only
        // dismisses.
        datePickerDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);

        datePickerDialog.show();

    }

    /**
     * The port button opens the sheet only when the field still matches the picked model and ports
     * have been loaded. The blur overlay and the select icon both close the sheet and refresh the
     * count.
     */
    void onMyButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_port_allocation:

                if (!selectedDeviceModelName.equals(actDeviceModel.getText().toString().trim())) {
                    AppUtils.showToast(context, getString(R.string.select_device_model));
                } else if (portAllocationItems.size() != 0) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


                } else {
                    AppUtils.showToast(context, getString(R.string.device_model_data_not_available));
                }

                break;

            case R.id.img_blur:
            case R.id.img_select_port:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                updatePortButton(portAllocationAdapter.getSelectedCount());
                break;
        }
    }

    public void onClickCancel() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open port sheet, and only leaves the screen when the sheet is not
        // expanded.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    private void setToolbarHidden(boolean toolbarHidden) {
        toolbar.setVisibility(toolbarHidden ? View.GONE : View.VISIBLE);

    }

    private void updatePortButton(int count) {

        // A count of 3 gives the port specification label followed by "(3)".
        btnPort.setText(getString(R.string.port_specification).concat("(" + count).concat(")"));
    }

    /**
     * Fetches the port specifications of one device model. Each specification row becomes a
     * PortAllocationItem with its own choice list: "select" (id 0) first, then each
     * PORTALLOCATIONID and PORTNAME. When the list is filled, the sheet opens with the toolbar
     * hidden.
     */
    private void loadPortSpecification(String id) {
        showProgress(true);

        getApiService().getPortSpecification("getPortSpecification", id).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                showProgress(false);
                try {
                    DashboardResponse dashboardResponse = response.body();
                    if (dashboardResponse != null) {

                        if (dashboardResponse.status.equals("SUCCESS")) {
                            if (dashboardResponse.data.size() > 0) {
                                // The previous model's ports are cleared first, so picking another
                                // model does not append to the old list.
                                if (portAllocationItems.size() > 0) {
                                    portAllocationItems.clear();
                                    portAllocationAdapter.clearItems();
                                }

                                for (int i = 0; i < dashboardResponse.data.size(); i++) {

                                    JsonObject jsonObject = dashboardResponse.data.get(i);

                                    int id = jsonObject.get("MODELPORTSPECIFICATIONID").getAsInt();
                                    String portName = jsonObject.get("PROPERTYNAME").getAsString();
                                    String portCategory = jsonObject.get("PROPERTYCATEGORY").getAsString();

                                    ArrayList<AddDeviceSpinnerItem> addDeviceSpinnerItems = new ArrayList<>();

                                    addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(0, getString(R.string.select)));
                                    JsonArray jsonArray = jsonObject.get("PORTALLOCATIONDATA").getAsJsonArray();

                                    for (int j = 0; j < jsonArray.size(); j++) {

                                        JsonObject jsonObject1 = jsonArray.get(j).getAsJsonObject();
                                        int portId = jsonObject1.get("PORTALLOCATIONID").getAsInt();
                                        String portName1 = jsonObject1.get("PORTNAME").getAsString();

                                        addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(portId, portName1));
                                    }

                                    portAllocationItems.add(new PortAllocationItem(id, portName, portCategory, addDeviceSpinnerItems));
                                }
                                setToolbarHidden(true);
                                portAllocationAdapter.setItems(portAllocationItems);
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        } else {
                            showMessage(getString(R.string.oops_something_wrong_server));
                        }
                    } else {
                        showMessage(getString(R.string.oops_something_wrong_server));
                    }
                } catch (Exception e) {
                    showMessage("error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                showProgress(false);

                showMessage(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    /**
     * Builds "select" and "add new", both with id 0, followed by the company rows. Because
     * setItems runs after the loop, a row missing COMPANYID or COMPANYNAME throws, and the adapter
     * keeps its previous list.
     */
    private void populateCompanies(String data) {
        ArrayList<AddDeviceSpinnerItem> addDeviceSpinnerItems = new ArrayList<>();

        addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.select)));
        addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.add_new)));
        try {
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int companyId = jsonObject.getInt("COMPANYID");
                String companyName = jsonObject.getString("COMPANYNAME");

                addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(companyId, companyName));
            }

            companyAdapter.setItems(addDeviceSpinnerItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateDeviceModels(String data) {
        if (data != null) {
            // The adapter is emptied before parsing, so a parse error leaves it empty rather than
            // holding the old models.
            deviceModelAdapter.clearItems();
            ArrayList<AddDeviceSpinnerItem> addDeviceSpinnerItems = new ArrayList<>();

            try {

                JSONArray jsonArray = new JSONArray(data);
                addDeviceSpinnerItems.clear();
                // Clearing the typed model empties the field, which clears any ports loaded for
                // the old model through onTextChanged.
                if (actDeviceModel.getText().length() > 0) {
                    actDeviceModel.setText(null);
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int deviceId = jsonObject.getInt("DEVICEMODELID");
                    String deviceModel = jsonObject.getString("DEVICEMODEL");

                    addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(deviceId, deviceModel));
                }

                deviceModelAdapter.setItems(addDeviceSpinnerItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers only "select" (id 0) before the reseller rows; as with companies, a failed parse
     * keeps the earlier list.
     */
    private void populateResellers(String data) {
        ArrayList<AddDeviceSpinnerItem> addDeviceSpinnerItems = new ArrayList<>();

        addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.select)));
        try {
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int resellerId = jsonObject.getInt("RESELLERID");
                String resellerName = jsonObject.getString("RESELLERNAME");

                addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(resellerId, resellerName));
            }

            resellerAdapter.setItems(addDeviceSpinnerItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateVehicleModels(String data) {
        if (data != null) {
            // Cleared first like the device models, then rebuilt with "select" (id 0) before the
            // VEHICLEMODELID and VEHICLEMODEL rows.
            vehicleModelAdapter.clearItems();
            ArrayList<AddDeviceSpinnerItem> addDeviceSpinnerItems = new ArrayList<>();

            addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(0, getResources().getString(R.string.select)));
            try {
                JSONArray jsonArray = new JSONArray(data);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int vehicleId = jsonObject.getInt("VEHICLEMODELID");
                    String vehicleModel = jsonObject.getString("VEHICLEMODEL");

                    addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(vehicleId, vehicleModel));
                }

                vehicleModelAdapter.setItems(addDeviceSpinnerItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the screen in step with the port sheet. Collapsing brings back the toolbar, hides the
     * blur and refreshes the count; expanding hides the toolbar, shows the blur and locks the
     * sheet when its behavior is lockable.
     */
    private class PortSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            switch (newState) {

                case BottomSheetBehavior.STATE_COLLAPSED:

                    setToolbarHidden(false);
                    imgBlur.animate().alpha(0.4F).setDuration(250L).start();
                    imgBlur.setVisibility(View.GONE);
                    // The count is refreshed here as well, so closing the sheet with back also
                    // updates the port button.
                    updatePortButton(portAllocationAdapter.getSelectedCount());
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    setToolbarHidden(true);
                    imgBlur.animate().alpha(0.4F).setDuration(250L).start();
                    imgBlur.setVisibility(View.VISIBLE);
                    if (bottomSheetBehavior instanceof LockableBottomSheetBehavior)
                        ((LockableBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
                    break;

                // Dragging is not allowed; snap back open
                case BottomSheetBehavior.STATE_DRAGGING:
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;


            }
        }


        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

    }

    /**
     * Requests the time zones on the io scheduler and handles the reply on the main thread. An
     * empty list leaves the spinner unchanged; otherwise the row whose value is 0 is selected.
     * Without a connection an alert is shown, but the screen stays open.
     */
    public void loadTimeZones() {

        if (isInternetAvailable()) {

            getApiService().getTimeZoneData("getTimeZoneData").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<ApiResponse<ArrayList<TimeZoneBean>>>() {
                        @Override
                        public void onSuccess(ApiResponse<ArrayList<TimeZoneBean>> response) {

                            if (response.isSuccess()) {

                                ArrayList<AddDeviceSpinnerItem> addDeviceSpinnerItems = new ArrayList<>();

                                if (response.getData().size() > 0) {

                                    for (TimeZoneBean timeZoneBean : response.getData()) {
                                        // The timezone value is used as the item id, and that id
                                        // is what save sends as timeZoneId.
                                        addDeviceSpinnerItems.add(new AddDeviceSpinnerItem(timeZoneBean.getTimezoneValue(), timeZoneBean.getTimezoneName()));
                                    }

                                    timeZoneAdapter.setItems(addDeviceSpinnerItems);

                                    selectDefaultItem(spTimeZone);

                                }
                            } else {
                                showServerError();
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showServerError();
                        }
                    });
        } else {
            showAlert(getString(R.string.no_internet));
        }
    }


}
