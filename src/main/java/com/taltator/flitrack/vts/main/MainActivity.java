/*
 * Runs the app's main screen: a toolbar, a side drawer listing the screens the user may open, and
 * a frame that shows one screen fragment at a time. Granted screen ids from the session are turned
 * into drawer labels through the shared AppConstants.screenMap and AppConstants.screenInfo.
 * loadScreenMap must run before the drawer builders, getDrawerIcon, onItemClick and
 * showInitialFragment, because they all compare against the labels it loads. Navigation goes
 * through navigateTo, which reuses, rebuilds or replaces fragments by tag. A timer and onResume
 * recheck the stored login, and a database observer switches the parking service on and off.
 */
package com.taltator.flitrack.vts.main;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.tracking.core.data.network.ApiResponse;
import com.taltator.flitrack.vts.models.DashboardResponse;
import shared.app.base.common.report.geofence.GeofenceTripReport;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.adapters.DrawerAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppReset;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.ForegroundBackgroundListener;
import com.taltator.flitrack.vts.fragments.AditiDashboard;
import com.taltator.flitrack.vts.fragments.AmbicaDashboard;
import com.taltator.flitrack.vts.fragments.AnsDashboard;
import com.taltator.flitrack.vts.fragments.DashboardDetailFragment;
import com.taltator.flitrack.vts.fragments.DashboardFragment;
import com.taltator.flitrack.vts.fragments.EasySecureDashboard;
import com.taltator.flitrack.vts.fragments.EyeslineDashboard;
import com.taltator.flitrack.vts.fragments.FleetDashboard;
import com.taltator.flitrack.vts.fragments.GpsDeviceOverview;
import com.taltator.flitrack.vts.fragments.IndianDashboard;
import com.taltator.flitrack.vts.fragments.LiveTrackingFragment;
import com.taltator.flitrack.vts.fragments.MarutiDashboard;
import com.taltator.flitrack.vts.fragments.NearbyVehiclesFragment;
import com.taltator.flitrack.vts.fragments.OverviewDashboard;
import com.taltator.flitrack.vts.fragments.ReportsHome;
import com.taltator.flitrack.vts.fragments.RoutInfoDashboard;
import com.taltator.flitrack.vts.fragments.SummaryDashboard;
import com.taltator.flitrack.vts.fragments.VehicleDashboard;
import com.taltator.flitrack.vts.fragments.WeaponTracking;
import com.taltator.flitrack.vts.main.parkingmode.ParkingService;
import com.taltator.flitrack.vts.masterreport.estimatedfuel.EstimatedFuelReport;
import com.taltator.flitrack.vts.masterreport.petrolman.MasterPetrolManSummary;
import com.taltator.flitrack.vts.masterreport.railwayemployee.MasterRailwayEmployeeSummary;
import com.taltator.flitrack.vts.masterreport.temprature.MasterTemperatureSummary;
import com.taltator.flitrack.vts.models.DrawerItem;
import com.taltator.flitrack.vts.models.LoginDetail;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.reports.DailyTravelFragment;
import com.taltator.flitrack.vts.reports.RfIdReport;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;
import com.taltator.flitrack.vts.reports.TravelSummaryReport;
import com.taltator.flitrack.vts.reports.digitalport.DigitalPortSummary;
import com.taltator.flitrack.vts.reports.fuel.FuelReportFragment;
import com.taltator.flitrack.vts.roomdatabase.entity.VehicleLocation;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives drawer row taps through onItemClick, since onCreate passes this activity to
 * DrawerAdapter as its listener, and taps on the logout text through onClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, DrawerAdapter.OnItemClickListener {

    /**
     * Localized drawer labels filled by loadScreenMap. They stay null before that, and equals with
     * a null argument returns false, so no drawer row matches them until it runs. Each label
     * doubles as the screen name handed to navigateTo.
     */
    String DASHBOARD, LIVE_TRACKING, VEHICLE_STATUS, TRAVEL_SUMMARY,
            DAILY_TRAVEL_DETAIL, STOPPAGE_SUMMARY, ALERT, DISTANCE_SUMMARY,
            SUPPORT, GPS_DEVICE, SYSTEM_LOG, PRIVACY_POLICY, SETTINGS,
            DEVICE_SETTINGS, FUEL_GRAPH, LOG_OUT, NEAR_BY_VEHICLE,
            WEAPON_TRACKING, RF_ID_REPORT, TEMPERATURE_REPORT, REPORT_HOME,
            MACHINE_SUMMARY, PETROL_MAN_REPORT, RAILWAY_EMPLOYEE_REPORT,
            DIGITAL_PORT_SUMMARY, ESTIMATED_FUEL, GEOFENCE_TRIP, TAG_LINE;

    /**
     * Starts as "en". reLogin overwrites it whenever a rejected response carries a language, and
     * the value then stays for later checks.
     */
    private String language = "en";

    /**
     * Both are set only inside the toll-free click listener in onCreate, again on each tap.
     */
    private Intent dialIntent;

    private String tollFreeNumber;

    /**
     * Last name passed to navigateTo, set even when nothing gets committed. onActivityResult reads
     * it to decide whether live tracking must be reloaded. The direct fragment swaps in
     * onItemClick and showInitialFragment do not update it.
     */
    public String currentScreen;

    private FrameLayout frameContainer;

    public DrawerLayout drawerLayout;

    RelativeLayout layoutDrawer;

    ImageView imgLogo;

    private Toolbar toolbar;

    private DrawerAdapter drawerAdapter;

    /**
     * Label picked by showInitialFragment. Being a field, it is assigned only on the paths where
     * that method finds a default or granted screen.
     */
    private String pendingScreen;

    private ActionBar actionBar;

    private Context appContext;

    /**
     * backNavigationMode decides what the toolbar icon tap does. exitPending is true for two
     * seconds after a first back press on an empty back stack. fromNotification mirrors the
     * openFromNotificationBar extra of the latest intent.
     */
    private boolean backNavigationMode, exitPending, fromNotification;

    /**
     * Fragment most recently created for the frame. navigateTo sets it to null before choosing a
     * new one and commits only when it ends up non-null.
     */
    private Fragment currentFragment;

    private TextView welcomeText;

    private FragmentManager fragmentManager;

    private String appPackage;

    /**
     * Kept so a successful logout can dismiss the confirmation dialog. Each showLogoutDialog call
     * replaces it.
     */
    private AlertDialog logoutDialog;

    /**
     * Created in startRefreshTimer and cancelled on logout, on a rejected re-login and in
     * onDestroy.
     */
    private CountDownTimer refreshTimer;
    /**
     * Holds the background delete started by logout, so onDestroy can dispose it.
     */
    private Disposable subscription;

    ViewGroup containerMain;
    /**
     * Set in onCreate to the newest instance and handed out by getInstance. The annotation
     * silences the lint warning about holding a Context in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    public static MainActivity activeInstance;

    /**
     * Logs out on the server, clears the session and returns to the login screen.
     */
    private void logout() {
        try {
            // The spinner is shown before the request and hidden first thing in both callbacks,
            // whatever the outcome.
            showProgress(true);
            // enqueue returns at once. Retrofit delivers the callbacks on the Android main thread,
            // which is why they can touch the dialog, notifications and activities directly.
            getApiService().logout("doLogout", getSession().getUserId(), "VTS", getSession().getProjectId(), "Logout", "0", "Overview", 0, getSession().getDeviceToken()).enqueue(new Callback<DashboardResponse>() {
                @Override
                public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                    showProgress(false);
                    Log.e("Logout", "" + response.body());
                    try {
                        DashboardResponse body = response.body();
                        if (body != null) {

                            // The status check is case-sensitive here, unlike the login checks. A
                            // null status throws inside the try and is only printed, leaving the
                            // dialog and screen as they were.
                            if (body.status.equals("SUCCESS")) {

                                if (logoutDialog != null) {
                                    logoutDialog.dismiss();
                                }
                                // Checked while the session still holds the parking flag, before
                                // clearSession runs below.
                                if (getSession().isParkingMode()) {
                                    stopParkingService();
                                }
                                // Deletes every stored vehicle location on an io thread without
                                // waiting for the result. Logout carries on at once.
                                subscription = Observable.fromCallable((Callable<Integer>) () -> getDatabase().vehicleLocationDao().deleteAll()).subscribeOn(Schedulers.io()).subscribe();
                                getSession().clearSession();
                                // Removes every notification this app has posted.
                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                try {
                                    if (refreshTimer != null) {
                                        refreshTimer.cancel();
                                    }
                                    // Switches the app back to the device's system language. A
                                    // failure here is printed and the logout still finishes.
                                    String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
                                    new AppReset().applyLanguage(appContext, lang);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // finish only schedules the close, so the login screen can still
                                // be started from this instance on the next lines.
                                MainActivity.this.finish();
                                Intent intent = new Intent(appContext, LoginActivity.class);
                                startActivity(intent);

                            } else {
                                // The server answered but refused. The dialog stays open so the
                                // user can try again.
                                showError(getString(R.string.try_again));
                            }
                        } else {
                            showError(getString(R.string.oops_something_wrong_server));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<DashboardResponse> call, Throwable error) {
                    showProgress(false);
                    // Network or conversion failure: no session state is touched, so the user
                    // stays logged in.
                    showError(getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the stored login again; if the server rejects it the user is logged out.
     */
    private void reLogin() {
        try {
            // The request matches the one in loginAndLoad except for the tenth argument, which is
            // true here. The response data is never read; only the status matters. The request
            // runs on an io thread and the observer methods on the main thread, so they can show
            // messages and start activities.
            getApiService().login("doLogin", getSession().getUserName(), getSession().getPassword(), getSession().getProjectId(), getSession().getUserId(), "2.6.18",
                    "com.taltator.finder.vts", "android", false, true,
                    null, null, null, 0, null, "16").observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(new Observer<ApiResponse<ArrayList<LoginDetail>>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ApiResponse<ArrayList<LoginDetail>> response) {

                    if (response != null) {
                        // A SUCCESS status, in any case, does nothing. Any other status shows the
                        // server's message and then ends the session.
                        if (!response.getStatus().equalsIgnoreCase("SUCCESS")) {
                            String message = response.message;
                            String lan = response.language;

                            // Message choice: English shows message. A language AppUtils supports
                            // shows localMessage, or message when localMessage is null. Any other
                            // language shows nothing, but the logout below still happens.
                            if (lan != null)
                                language = lan;

                            if (language.equals("en")) {
                                showMessage(message);
                            } else if (AppUtils.isSupportedLanguage(language)) {
                                if (response.localMessage == null) {
                                    showMessage(message);
                                } else {
                                    showMessage(response.localMessage);
                                }
                            }
                            // Stops further periodic checks before the session is dropped.
                            if (refreshTimer != null) {
                                refreshTimer.cancel();
                            }
                            // Online, the full server logout runs. Offline, only the session is
                            // cleared and the login screen opened; the parking service, database
                            // and notifications are left as they are.
                            if (isInternetAvailable()) {
                                logout();
                            } else {
                                getSession().clearSession();
                                openActivity(LoginActivity.class);
                            }
                        }

                    } else {
                        // A null response and stream errors are both handed to the inherited
                        // handleApiFailure.
                        handleApiFailure();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    handleApiFailure();
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRefreshTimer() {
        // The countdown length is the current epoch time in milliseconds, a value in the
        // trillions, so the timer runs for decades and in practice never finishes. The interval is
        // 30 × 60 × 1000 = 1,800,000 ms, one tick every 30 minutes. CountDownTimer fires its first
        // tick as soon as start is called.
        refreshTimer = new CountDownTimer(System.currentTimeMillis(), 30 * 60 * 1000) {

            public void onTick(long millisUntilFinished) {

                // Offline ticks are skipped, not queued; the next check comes 30 minutes later.
                if (isInternetAvailable()) {
                    reLogin();
                }

            }

            public void onFinish() {

            }

        }.start();
    }

    /**
     * Used only when the activity is opened from a notification. The drawer and first screen are
     * built from the fresh login response rather than from the stored session.
     */
    private void loginAndLoad() {

        getApiService().login("doLogin", getSession().getUserName(), getSession().getPassword(), getSession().getProjectId(), getSession().getUserId(), "2.6.18",
                "com.taltator.finder.vts", "android", false, false,
                null, null, null, 0, null, "16").observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<ApiResponse<ArrayList<LoginDetail>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ApiResponse<ArrayList<LoginDetail>> response) {
                // A SUCCESS with no login detail is handled as a rejected account: the server
                // message is shown and, when online, the user is logged out. Offline, no drawer or
                // screen is built.
                if (response.getStatus().equalsIgnoreCase("SUCCESS")) {

                    if (response.getData().size() == 0) {
                        String message = response.message;
                        showMessage(message);
                        if (isInternetAvailable()) {
                            logout();
                        }
                        return;
                    }

                    // Only the first detail in the list is used.
                    LoginDetail detail = response.getData().get(0);

                    // Order matters here. Screen info must be stored in both the session and
                    // AppConstants before loadScreenMap, loadDrawerItems and showInitialFragment
                    // read it, and the labels must be loaded before the drawer compares against
                    // them.
                    loadUserSettings();
                    getSession().setScreenInfo(detail.getScreenInfo());
                    AppConstants.screenInfo = detail.getScreenInfo();
                    loadScreenMap();
                    loadDrawerItems();
                    showInitialFragment();
                } else {
                    // Other statuses show a generic error and build nothing.
                    showError(getString(R.string.oops_something_wrong_server));
                }
            }

            @Override
            public void onError(Throwable e) {
                handleApiFailure();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Keeps the parked vehicles from the database in the session and starts or stops the parking service.
     */
    private void observeVehicleLocations() {
        // LiveData calls this on the main thread with the whole table on every change, and only
        // while this activity's lifecycle is at least started.
        getDatabase().vehicleLocationDao().getAll().observe(this, list -> {
            // A non-empty table means parking mode: every row's id, coordinates and IMEI go into
            // the session, and the service is started.
            if (list != null && list.size() > 0) {
                ArrayList<String> ids = new ArrayList<>();
                JSONArray jsonArray = new JSONArray();
                try {

                    // Each row becomes one JSON object. For example, object id 7 at latitude 12.5
                    // and longitude 77.25 gives object_id "7", lat "12.5" and lon "77.25" as
                    // strings, with imei_no stored as the row holds it.
                    for (VehicleLocation location : list) {
                        ids.add(String.valueOf(location.getObjectId()));
                        JSONObject object = new JSONObject();
                        object.put("object_id", String.valueOf(location.getObjectId()));
                        object.put("lat", String.valueOf(location.getLatitude()));
                        object.put("lon", String.valueOf(location.getLongitude()));
                        object.put("imei_no", location.getImeiNo());
                        jsonArray.put(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getSession().setParkingVehicleIds(ids);
                getSession().setParkingVehicleJson(jsonArray.toString());
                getSession().setParkingMode(true);
                // Runs on every change while rows exist, so the service is asked to start again
                // each time the table changes.
                startParkingService();
            } else {
                // An empty or null list acts only when parking mode was on, so a start with no
                // rows and no parking mode does nothing.
                if (getSession().isParkingMode()) {
                    // The id list the session returns is cleared in place, then the JSON is reset,
                    // the service stopped and the flag turned off.
                    getSession().getParkingVehicleIds().clear();
                    getSession().setParkingVehicleJson(null);
                    stopParkingService();
                    getSession().setParkingMode(false);
                }
            }
        });
    }

    /**
     * Returns the instance last assigned in onCreate, or null if none has been created yet.
     */
    public static MainActivity getInstance() {
        return activeInstance;
    }

    /**
     * Hide keyboard.
     */
    private void hideKeyboard() {

        // Nothing happens when no view has focus, since the window token comes from the focused
        // view. Called on every drawer slide and toolbar icon tap.
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = MainActivity.this.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void loadDrawerItems() {
        String[] menu;
        // Picks the drawer labels by the app package read from the session. A switch on a null
        // String throws, so appPackage must already be set, as onCreate does. Three packages get
        // fixed resource arrays; the others are built from granted screen ids.
        switch (appPackage) {
            case "com.taltator.findme.vts":
                menu = getResources().getStringArray(R.array.drawer_findme);
                break;

            case "com.taltator.gpsdeskretail.vts":
                menu = getResources().getStringArray(R.array.drawer_gps_desk_retail);
                break;
            case "com.taltator.weapon.vts":
                menu = getResources().getStringArray(R.array.drawer_weapon);
                break;

            case "com.taltator.tracknovate.vts":
                // User type 100 gets a fixed resource list instead of one built from screen ids.
                if (getSession().getUserType() == 100) {
                    menu = getResources().getStringArray(R.array.drawer_vender_special_group);
                } else {
                    menu = buildBaseMenuItems();
                }
                break;
            case "com.taltator.routeinfotechtrackingsolution.vts":
                menu = buildMenuItemsWithReports();
                break;
            case "com.taltator.tracknsync.vts":
                menu = buildMenuItemsWithVersion();
                break;
            default:
                menu = buildBaseMenuItems();
                setDrawerItems(menu);
                break;
        }
        setDrawerItems(menu);
    }

    /**
     * Reads the drawer labels and maps each screen id to its label, in drawer order. Each label is
     * also the AppConstants.SCREEN_* name that navigateTo opens.
     */
    private void loadScreenMap() {
        // Read on each call, so the labels follow the locale in effect at that moment.
        DASHBOARD = getString(R.string.DASHBOARD);
        LIVE_TRACKING = getString(R.string.LIVE_TRACKING);
        VEHICLE_STATUS = getString(R.string.VEHICLE_STATUS);
        TRAVEL_SUMMARY = getString(R.string.TRAVEL_SUMMARY);
        DAILY_TRAVEL_DETAIL = getString(R.string.DAILY_TRAVEL_DETAIL);
        STOPPAGE_SUMMARY = getString(R.string.STOPPAGE_SUMMARY);
        ALERT = getString(R.string.ALERT);
        DISTANCE_SUMMARY = getString(R.string.DISTANCE_SUMMARY);
        SUPPORT = getString(R.string.SUPPORT);
        GPS_DEVICE = getString(R.string.GPS_DEVICE);
        SYSTEM_LOG = getString(R.string.SYSTEM_LOG);
        PRIVACY_POLICY = getString(R.string.PRIVACY_POLICY);
        SETTINGS = getString(R.string.SETTINGS);
        DEVICE_SETTINGS = getString(R.string.DEVICE_SETTINGS);
        FUEL_GRAPH = getString(R.string.FUEL_GRAPH);
        LOG_OUT = getString(R.string.log_out);
        NEAR_BY_VEHICLE = getString(R.string.near_by_vehicle);
        WEAPON_TRACKING = getString(R.string.WEAPON_TRACKING);
        RF_ID_REPORT = getString(R.string.RF_ID_REPORT);
        TEMPERATURE_REPORT = getString(R.string.TEMPERATURE_REPORT);
        // Uses the same reports string that buildMenuItemsWithReports appends, so that row matches
        // this field in getDrawerIcon and onItemClick; LOG_OUT and NEAR_BY_VEHICLE pair up with
        // their builder strings the same way.
        REPORT_HOME = getString(R.string.reports);
        MACHINE_SUMMARY = getString(R.string.MACHINE_SUMMARY);
        PETROL_MAN_REPORT = getString(R.string.PETROL_MAN_REPORT);
        RAILWAY_EMPLOYEE_REPORT = getString(R.string.RAILWAY_EMPLOYEE_REPORT);
        DIGITAL_PORT_SUMMARY = getString(R.string.DIGITAL_PORT_SUMMARY);
        ESTIMATED_FUEL = getString(R.string.ESTIMATED_FUEL);
        GEOFENCE_TRIP = getString(R.string.GEOFENCE_TRIP);
        TAG_LINE = getString(R.string.TAG_LINE);

        // Distance summary (1228) is added after these by the menu builders; nearby vehicles
        // (1292) and reports only by buildMenuItemsWithReports. The dashboard and live tracking
        // ids of other plans share a label.
        AppConstants.screenMap.clear();
        // The map is cleared just before, so entries from an earlier call never linger. The four
        // dashboard ids share one label, which the Set-based builders keep only once.
        AppConstants.screenMap.put("1258", DASHBOARD);
        AppConstants.screenMap.put("1694", DASHBOARD);
        AppConstants.screenMap.put("1697", DASHBOARD);
        AppConstants.screenMap.put("1749", DASHBOARD);
        AppConstants.screenMap.put("1475", LIVE_TRACKING);
        AppConstants.screenMap.put("2032", LIVE_TRACKING);
        AppConstants.screenMap.put("1243", VEHICLE_STATUS);
        AppConstants.screenMap.put("1227", TRAVEL_SUMMARY);
        AppConstants.screenMap.put("1279", DAILY_TRAVEL_DETAIL);
        AppConstants.screenMap.put("1217", STOPPAGE_SUMMARY);
        AppConstants.screenMap.put("1212", ALERT);
    }

    /**
     * Applies the settings the session holds for the logged-in user.
     */
    private void loadUserSettings() {
        applyUserSettings();
    }

    /**
     * Start parking service.
     */
    private void startParkingService() {
        // From Android 8.0, a service started while the app may be in the background must go
        // through startForegroundService. The platform then expects the service to call
        // startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, ParkingService.class));
        } else {
            startService(new Intent(this, ParkingService.class));
        }
    }

    private void stopParkingService() {
        // stopService on a service that is not running does nothing, so the callers only check the
        // session flag.
        stopService(new Intent(this, ParkingService.class));
    }

    /**
     * Returns the icon shown next to a drawer item.
     *
     * @return drawable res id
     */
    private int getDrawerIcon(String menuItem) {
        // The first matching label wins. Weapon tracking reuses the live tracking icon, and
        // machine summary reuses the daily travel icon.
        if (menuItem.equals(DASHBOARD)) {
            return R.drawable.dashboard;
        } else if (menuItem.equals(LIVE_TRACKING)) {
            return R.drawable.live_tracking;
        } else if (menuItem.equals(VEHICLE_STATUS)) {
            return R.drawable.status;
        } else if (menuItem.equals(TRAVEL_SUMMARY)) {
            return R.drawable.travel_summary;
        } else if (menuItem.equals(DAILY_TRAVEL_DETAIL)) {
            return R.drawable.daily_travel_detail;
        } else if (menuItem.equals(STOPPAGE_SUMMARY)) {
            return R.drawable.stopage_summary;
        } else if (menuItem.equals(ALERT)) {
            return R.drawable.drawer_alert;
        } else if (menuItem.equals(DISTANCE_SUMMARY)) {
            return R.drawable.distance_summary;
        } else if (menuItem.equals(SUPPORT)) {
            return R.drawable.support;
        } else if (menuItem.equals(GPS_DEVICE)) {
            return R.drawable.gps_device;
        } else if (menuItem.equals(SYSTEM_LOG)) {
            return R.drawable.system_log;
        } else if (menuItem.equals(SETTINGS)) {
            return R.drawable.setting_drawer;
        } else if (menuItem.equals(DEVICE_SETTINGS)) {
            return R.drawable.device_config;
        } else if (menuItem.equals(PRIVACY_POLICY)) {
            return R.drawable.privacy_policy;
        } else if (menuItem.equals(WEAPON_TRACKING)) {
            return R.drawable.live_tracking;
        } else if (menuItem.equals(RF_ID_REPORT)) {
            return R.drawable.report;
        } else if (menuItem.equals(TEMPERATURE_REPORT)) {
            return R.drawable.temprature_report;
        } else if (menuItem.equals(FUEL_GRAPH)) {
            return R.drawable.fuel_drawer;
        } else if (menuItem.equals(LOG_OUT)) {
            return R.drawable.logout;
        } else if (menuItem.equals(NEAR_BY_VEHICLE)) {
            return R.drawable.nearby_vehicles;
        } else if (menuItem.equals(REPORT_HOME)) {
            return R.drawable.reports;
        } else if (menuItem.equals(DIGITAL_PORT_SUMMARY)) {
            return R.drawable.digital_port;
        } else if (menuItem.contains("2.6.18")) {
            return R.drawable.bg_transparent;
        } else if (menuItem.equals(MACHINE_SUMMARY)) {
            return R.drawable.daily_travel_detail;
        } else if (menuItem.equals(PETROL_MAN_REPORT)) {
            return R.drawable.drawer_petrolman;
        } else if (menuItem.equals(RAILWAY_EMPLOYEE_REPORT)) {
            return R.drawable.drawer_rail_employee;
        } else if (menuItem.equals(GEOFENCE_TRIP)) {
            return R.drawable.drawer_geofence_trip;
        } else {
            // Labels with no branch, such as estimated fuel or the tag line, fall through to the
            // dashboard icon.
            return R.drawable.dashboard;
        }
    }

    /**
     * @return menu item array
     */
    public String[] buildBaseMenuItems() {
        // A LinkedHashSet keeps insertion order and drops repeated labels, so granting both 1258
        // and 1749 still yields one dashboard row.
        Set<String> drawerList = new LinkedHashSet<>();
        try {

            // Keys are walked in the map's iteration order and kept only when the user's screen
            // info lists them. Example: screen info holding 1258 and 1228 gives dashboard,
            // distance summary, settings and privacy policy.
            for (String key : AppConstants.screenMap.keySet()) {
                if (AppConstants.screenInfo.contains(key)) {
                    drawerList.add(AppConstants.screenMap.get(key));
                }
            }
            if (AppConstants.screenInfo.contains("1228"))
                drawerList.add(getString(R.string.DISTANCE_SUMMARY));

            // Settings and privacy policy are always present. This variant has no logout row;
            // logout stays on the separate logout text.
            drawerList.add(getString(R.string.SETTINGS));
            drawerList.add(getString(R.string.PRIVACY_POLICY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawerList.toArray(new String[drawerList.size()]);
    }

    public String[] buildMenuItemsWithReports() {
        // -1 means no 1780 entry was added; reports then stays where it is appended.
        int insertIndex = -1;
        // A List rather than a Set, because the swap below works on positions. Duplicate names are
        // skipped as they come.
        List<String> drawerList = new ArrayList<>();
        try {
            for (String key : AppConstants.screenMap.keySet()) {
                if (AppConstants.screenInfo.contains(key) && !drawerList.contains(AppConstants.screenMap.get(key))) {
                    drawerList.add(AppConstants.screenMap.get(key));
                    // insertIndex is the list size right after the 1780 entry is added, which is
                    // the index of whatever entry follows it. Example: the 1780 entry lands at
                    // index 2, so insertIndex is 3, and reports is moved to index 2, ahead of the
                    // 1780 entry.
                    if (key.equals("1780"))
                        insertIndex = drawerList.size();
                }
            }

            // Reports appears once if any of these screen ids is granted. It is added at the end
            // and then moved.
            if (AppConstants.screenInfo.contains("1228")
                    || AppConstants.screenInfo.contains("1217")
                    || AppConstants.screenInfo.contains("1475")
                    || AppConstants.screenInfo.contains("1212")
                    || AppConstants.screenInfo.contains("1243")) {
                drawerList.add(getString(R.string.reports));
                // Reports, now last, moves in just ahead of the 1780 entry.
                if (insertIndex != -1)
                    Collections.rotate(drawerList.subList(insertIndex - 1, drawerList.size()), 1);
            }

            // Nearby vehicles, settings, privacy policy and logout are appended after the
            // rotation, so it never moves them.
            if (AppConstants.screenInfo.contains("1292"))
                drawerList.add(getString(R.string.near_by_vehicle));

            drawerList.add(getString(R.string.SETTINGS));
            drawerList.add(getString(R.string.PRIVACY_POLICY));
            drawerList.add(getString(R.string.log_out));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawerList.toArray(new String[drawerList.size()]);
    }

    public String[] buildMenuItemsWithVersion() {
        // Today's date at the moment the drawer is built, with two-digit day and month and a
        // four-digit year, formatted with the device's default locale.
        String currentDate =
                new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(System.currentTimeMillis());

        Set<String> drawerList = new LinkedHashSet<>();
        try {
            for (String key : AppConstants.screenMap.keySet()) {
                if (AppConstants.screenInfo.contains(key)) {
                    drawerList.add(AppConstants.screenMap.get(key));
                }
            }

            if (AppConstants.screenInfo.contains("1228"))
                drawerList.add(getString(R.string.DISTANCE_SUMMARY));

            drawerList.add(getString(R.string.SETTINGS));
            drawerList.add(getString(R.string.PRIVACY_POLICY));
            drawerList.add(getString(R.string.log_out));

            // The last row shows "V", the version string and that date. getDrawerIcon gives it a
            // transparent icon, and tapping it matches no screen; onItemClick only closes the
            // drawer.
            drawerList.add("V".concat(" ").concat("2.6.18").concat(" | ").concat(currentDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawerList.toArray(new String[drawerList.size()]);
    }

    /**
     * Shows the logout confirmation dialog.
     */
    public void showLogoutDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogStyle);
            builder.setTitle(getString(R.string.log_out));
            builder.setMessage(getString(R.string.are_you_sure_want_to_log_out));
            // Connectivity is checked at the moment of the tap. Offline, an error is shown and no
            // logout is attempted.
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                if (isInternetAvailable()) {
                    logout();
                } else {
                    showError(getString(R.string.no_internet));
                }
            });
            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());
            // Stored so the logout success path can dismiss it.
            logoutDialog = builder.create();
            logoutDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Show initial fragment.
     */
    public void showInitialFragment() {
        // Three package checks install a fixed fragment whatever the screen info says. The fourth
        // check applies only when live tracking (1475) is granted; otherwise that package falls
        // into the general branch.
        if (appPackage.equals("com.taltator.gpsdeskretail.vts")) {
            currentFragment = new LiveTrackingFragment();
        } else if (appPackage.equalsIgnoreCase("com.taltator.weapon.vts")) {
            currentFragment = new WeaponTracking();
        } else if (appPackage.contains("findme")) {
            currentFragment = new LiveTrackingFragment();
        } else if (appPackage.equalsIgnoreCase("com.taltator.findlotracker.vts") && AppConstants.screenInfo.contains("1475")) {
            // A granted default screen id wins. Otherwise the stored default is rewritten to 1475
            // and live tracking is shown.
            if (AppConstants.screenInfo.contains("" + getSession().getDefaultScreenId())) {
                pendingScreen = AppConstants.screenMap.get("" + getSession().getDefaultScreenId());
                navigateTo(pendingScreen, null, false);
                return;

            } else {
                getSession().setDefaultScreenId("1475");
                currentFragment = new LiveTrackingFragment();
            }
        } else {
            // General rule: use the stored default screen id if the user still has it, otherwise
            // the first granted key in map order. Example: default 1227 revoked and screen info
            // holding only 1212 makes pendingScreen the alert label.
            Set<String> drawerList = AppConstants.screenMap.keySet();
            if (AppConstants.screenInfo.contains("" + getSession().getDefaultScreenId())) {
                // A granted default id with no map entry, such as 1228, yields null here and leads
                // to the welcome background below.
                pendingScreen = AppConstants.screenMap.get("" + getSession().getDefaultScreenId());
            } else {
                for (String item : drawerList) {
                    if (AppConstants.screenInfo.contains(item)) {
                        pendingScreen = AppConstants.screenMap.get(item);
                        break;
                    }
                }
            }
            // No screen to show: the frame gets the background image and the welcome text is made
            // visible instead of a fragment.
            if (pendingScreen == null) {
                frameContainer.setBackgroundResource(R.drawable.background);
                welcomeText.setVisibility(View.VISIBLE);
            } else {
                if (pendingScreen.equals(TEMPERATURE_REPORT)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isTempReport", true);
                    bundle.putString("status", "TOTAL");
                    navigateTo(AppConstants.SCREEN_TEMPERATURE_REPORT, bundle, false);
                } else {
                    navigateTo(pendingScreen, null, false);
                }
            }
            return;
        }

        // Only the fixed-fragment branches reach this point. They replace the frame without a tag
        // or back stack entry, so navigateTo cannot find these fragments by tag later.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, currentFragment);
        transaction.commit();
    }

    @Override
    public void onItemClick(int position) {
        // The tapped row's label is compared against the loaded labels in order, and the first
        // equal one decides. Offline, no branch runs and a no-internet message appears instead.
        String drawerItem = drawerAdapter.getItemName(position);

        if (isInternetAvailable()) {
            // Most rows go through navigateTo, which also closes the drawer. Settings opens with
            // request code 2224, which onActivityResult watches. The alert, privacy policy,
            // machine summary and logout rows open an activity or the dialog and leave the drawer
            // open.
            if (drawerItem.equals(DASHBOARD))
                navigateTo(AppConstants.SCREEN_DASHBOARD, null, false);

            else if (drawerItem.equals(LIVE_TRACKING))
                navigateTo(AppConstants.SCREEN_LIVE_TRACKING, null, false);

            else if (drawerItem.equals(VEHICLE_STATUS))
                navigateTo(AppConstants.SCREEN_VEHICLE_STATUS, null, false);

            else if (drawerItem.equals(TRAVEL_SUMMARY))
                navigateTo(AppConstants.SCREEN_TRAVEL_SUMMARY, null, false);

            else if (drawerItem.equals(DAILY_TRAVEL_DETAIL))
                navigateTo(AppConstants.SCREEN_DAILY_TRAVEL_DETAIL, null, false);

            else if (drawerItem.equals(STOPPAGE_SUMMARY))
                navigateTo(AppConstants.SCREEN_STOPPAGE_SUMMARY, null, false);

            else if (drawerItem.equals(DISTANCE_SUMMARY))
                navigateTo(AppConstants.SCREEN_DISTANCE_SUMMARY, null, false);

            else if (drawerItem.equals(ALERT))
                openActivity(AlertReport.class);

            else if (drawerItem.equals(SUPPORT))
                navigateTo(AppConstants.SCREEN_SUPPORT, null, false);

            else if (drawerItem.equals(SYSTEM_LOG))
                navigateTo(AppConstants.SCREEN_SYSTEM_LOG, null, false);

            else if (drawerItem.equals(GPS_DEVICE))
                navigateTo(AppConstants.SCREEN_GPS_DEVICE, null, false);

            else if (drawerItem.equals(FUEL_GRAPH))
                navigateTo(AppConstants.SCREEN_FUEL_GRAPH, null, false);

            else if (drawerItem.equals(SETTINGS))
                startActivityForResult(new Intent(appContext, SettingActivity.class), 2224);

            else if (drawerItem.equals(PRIVACY_POLICY))
                startActivity(new Intent(appContext, PrivacyPolicy.class));

            else if (drawerItem.equals(WEAPON_TRACKING)) {
                // Weapon tracking, RF ID, reports home and nearby vehicles replace the frame
                // directly. They use no tag and no back stack entry, do not update currentScreen,
                // and leave the drawer open.
                currentFragment = new WeaponTracking();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container, currentFragment);
                transaction.commit();
            } else if (drawerItem.equals(RF_ID_REPORT)) {
                currentFragment = new RfIdReport();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container, currentFragment);
                transaction.commit();
            } else if (drawerItem.equals(TEMPERATURE_REPORT))
                navigateTo(AppConstants.SCREEN_TEMPERATURE_REPORT, null, false);

            else if (drawerItem.equals(REPORT_HOME)) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container, new ReportsHome());
                transaction.commit();
            } else if (drawerItem.equals(NEAR_BY_VEHICLE)) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container, new NearbyVehiclesFragment());
                transaction.commit();
            } else if (drawerItem.equals(MACHINE_SUMMARY))
                openActivity(MachineSummary.class);

            else if (drawerItem.equals(LOG_OUT))
                showLogoutDialog();

            else if (drawerItem.equals(DIGITAL_PORT_SUMMARY))
                navigateTo(AppConstants.SCREEN_DIGITAL_PORT_SUMMARY, null, false);

            else if (drawerItem.equals(PETROL_MAN_REPORT))
                navigateTo(AppConstants.SCREEN_PETROL_MAN_REPORT, null, false);

            else if (drawerItem.equals(RAILWAY_EMPLOYEE_REPORT))
                navigateTo(AppConstants.SCREEN_RAILWAY_EMPLOYEE_REPORT, null, false);

            else if (drawerItem.equals(ESTIMATED_FUEL))
                navigateTo(AppConstants.SCREEN_ESTIMATED_FUEL, null, false);

            else if (drawerItem.equals(GEOFENCE_TRIP))
                navigateTo(AppConstants.SCREEN_GEOFENCE_TRIP, null, false);
            // Set after any online tap, including the logout row and rows that match nothing.
            getSession().setNavigationSource("From Tree");
        } else {
            showNoInternet();
        }

        // Runs both online and offline, so the toolbar subtitle is cleared on every tap.
        if (actionBar.getSubtitle() != null) {
            actionBar.setSubtitle(null);
        }
        // Only the version row is closed here; navigateTo closes the drawer for the rows it
        // handles.
        if (drawerItem.contains("2.6.18"))
            drawerLayout.closeDrawers();
    }

    /**
     * Shows the screen registered under the given name.
     *
     * @param screenName screen name, also used as fragment tag
     * @param extra      arguments for the fragment, may be null
     * @param showOnTop  whether the transaction is added to the back stack
     */
    public void navigateTo(String screenName, Bundle extra, boolean showOnTop) {
        // The lookup is by tag, and only navigateTo sets tags, so fragments placed elsewhere
        // without one are never found.
        Fragment fragment = fragmentManager.findFragmentByTag(screenName);
        currentScreen = screenName;
        // The requested screen is already on display. Vehicle status and live tracking are
        // replaced by fresh instances. Any other screen is detached and reattached, which rebuilds
        // its view on the same instance with the same arguments.
        if (fragment != null && fragment.isVisible()) {
            if (screenName.equals(AppConstants.SCREEN_LIVE_TRACKING)) {
                getSession().resetTrackingState();
            }
            FragmentTransaction transaction;
            if (screenName.equals(AppConstants.SCREEN_VEHICLE_STATUS)) {
                // In this path the new vehicle status instance gets no arguments, and showOnTop is
                // honoured for it but not for live tracking below.
                currentFragment = new DashboardDetailFragment();
                getSession().setNavigationSource("");

                if (showOnTop) {
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_container, currentFragment, screenName);
                    transaction.addToBackStack(null);
                } else {
                    transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_container, currentFragment, screenName);
                }
                // Unlike commitAllowingStateLoss below, commit throws IllegalStateException when
                // called after the activity has saved its state.
                transaction.commit();
            } else if (screenName.equals(AppConstants.SCREEN_LIVE_TRACKING)) {
                currentFragment = new LiveTrackingFragment();
                if (extra != null) {
                    currentFragment.setArguments(extra);
                }
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container, currentFragment, screenName);
                transaction.commit();
            } else {
                FragmentTransaction transaction2 = fragmentManager.beginTransaction();
                transaction2.detach(fragment);
                transaction2.attach(fragment);
                transaction2.commit();
            }
        } else {
            // A fragment with this tag that is added but not visible is removed first, so the new
            // instance does not sit beside an old one under the same tag.
            if (fragment != null && fragment.isAdded()) {
                FragmentTransaction transaction3 = fragmentManager.beginTransaction();
                transaction3.remove(fragment);
                transaction3.commit();
            }
            // A name without a screen below (support, system log, machine summary) commits nothing.
            currentFragment = null;

            if (screenName.equals(AppConstants.SCREEN_DASHBOARD)) {

                // This build matches no dashboard variant, so the default dashboard is used.
                int dashboardIndex = -1;
                switch (dashboardIndex) {
                    case 0:
                        currentFragment = new OverviewDashboard();
                        break;
                    case 1:
                    case 2:
                    case 3:
                        currentFragment = new AditiDashboard();
                        break;
                    case 4:
                        currentFragment = new IndianDashboard();
                        break;
                    case 5:
                        currentFragment = new AmbicaDashboard();
                        break;
                    case 6:
                        currentFragment = new SummaryDashboard();
                        break;
                    case 7:
                        currentFragment = new EyeslineDashboard();
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        currentFragment = new MarutiDashboard();
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 69:
                        currentFragment = new AnsDashboard();
                        break;
                    case 70:
                        currentFragment = new RoutInfoDashboard();
                        break;
                    case 71:
                        currentFragment = new EasySecureDashboard();
                        break;
                    case 72:
                        currentFragment = new FleetDashboard();
                        break;
                    case 73:
                        currentFragment = new VehicleDashboard();
                        break;
                    default:
                        currentFragment = new DashboardFragment();
                        break;
                }

            } else if (screenName.equals(AppConstants.SCREEN_LIVE_TRACKING)) {
                getSession().resetTrackingState();
                currentFragment = new LiveTrackingFragment();
                // Only live tracking, vehicle status and stoppage summary receive extra; the other
                // screens are created without arguments.
                if (extra != null) {
                    currentFragment.setArguments(extra);
                }
            } else if (screenName.equals(AppConstants.SCREEN_VEHICLE_STATUS)) {
                currentFragment = new DashboardDetailFragment();
                getSession().setNavigationSource("");
                if (extra != null) {
                    currentFragment.setArguments(extra);
                }
            } else if (screenName.equals(AppConstants.SCREEN_TRAVEL_SUMMARY)) {
                currentFragment = new TravelSummaryReport();
            } else if (screenName.equals(AppConstants.SCREEN_DAILY_TRAVEL_DETAIL)) {
                currentFragment = new DailyTravelFragment();
            } else if (screenName.equals(AppConstants.SCREEN_STOPPAGE_SUMMARY)) {
                currentFragment = new StoppageSummaryReport();
                if (extra != null) {
                    currentFragment.setArguments(extra);
                }
            } else if (screenName.equals(AppConstants.SCREEN_WEAPON_TRACKING)) {
                currentFragment = new WeaponTracking();
            } else if (screenName.equals(AppConstants.SCREEN_DISTANCE_SUMMARY)) {
                // Distance summary and alert open activities and return at once. The drawer stays
                // open, nothing is committed, and a fragment removed above under this tag is not
                // put back.
                openActivity(DistanceSummary.class);
                return;
            } else if (screenName.equals(AppConstants.SCREEN_ALERT)) {
                openActivity(AlertReport.class);
                return;
            } else if (screenName.equals(AppConstants.SCREEN_RF_ID_REPORT)) {
                currentFragment = new RfIdReport();

            } else if (screenName.equals(AppConstants.SCREEN_GPS_DEVICE)) {
                currentFragment = new GpsDeviceOverview();

            } else if (screenName.equals(AppConstants.SCREEN_FUEL_GRAPH)) {
                currentFragment = new FuelReportFragment();
            } else if (screenName.equals(AppConstants.SCREEN_TEMPERATURE_REPORT)) {
                currentFragment = new MasterTemperatureSummary();
            } else if (screenName.equals(AppConstants.SCREEN_MACHINE_SUMMARY)) {
                // Machine summary opens its activity but does not return, so it falls through with
                // no fragment and then closes the drawer.
                openActivity(MachineSummary.class);
            } else if (screenName.equals(AppConstants.SCREEN_DIGITAL_PORT_SUMMARY)) {
                currentFragment = new DigitalPortSummary();
            } else if (screenName.equals(AppConstants.SCREEN_RAILWAY_EMPLOYEE_REPORT)) {
                currentFragment = new MasterRailwayEmployeeSummary();
            } else if (screenName.equals(AppConstants.SCREEN_PETROL_MAN_REPORT)) {
                currentFragment = new MasterPetrolManSummary();
            } else if (screenName.equals(AppConstants.SCREEN_ESTIMATED_FUEL)) {
                currentFragment = new EstimatedFuelReport();
            } else if (screenName.equals(AppConstants.SCREEN_GEOFENCE_TRIP)) {
                currentFragment = new GeofenceTripReport();
            }

            if (currentFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // With showOnTop the transaction goes onto the back stack, so back returns to the
                // previous screen; onBackPressed relies on that count.
                if (showOnTop) {
                    transaction.replace(R.id.frame_container, currentFragment, screenName);
                    transaction.addToBackStack(null);
                } else {
                    transaction.replace(R.id.frame_container, currentFragment, screenName);
                }
                // commitAllowingStateLoss does not throw after onSaveInstanceState, so navigation
                // from late callbacks still goes through. The change can then be lost if the
                // activity is recreated.
                transaction.commitAllowingStateLoss();
            }
        }
        // Closes the drawer whether or not anything was committed, on every path except the two
        // early returns above.
        drawerLayout.closeDrawers();
    }

    /**
     * Fills the drawer with the given item names and their icons.
     */
    public void setDrawerItems(String[] drawerItemNames) {
        // Icons are resolved per label through getDrawerIcon, so the label fields must already be
        // loaded. The adapter receives a whole new list on each call.
        ArrayList<DrawerItem> drawerItems = new ArrayList<>();
        for (String name : drawerItemNames) {
            drawerItems.add(new DrawerItem(name, getDrawerIcon(name)));
        }
        drawerAdapter.setItems(drawerItems);
    }

    /**
     * Sets the navigation icon mode.
     */
    public void setNavigationIconMode(boolean isBackMode) {
        // Stored for the toolbar icon listener in onCreate: back mode there calls onBackPressed,
        // otherwise the drawer opens.
        this.backNavigationMode = isBackMode;
        if (isBackMode) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
        }
    }

    /**
     * Switches the action bar state; true and false call its two different visibility methods.
     */
    public void toggleDrawerIndicator(boolean isEnable) {
        // onBackPressed passes false first, so every back press shows the action bar again.
        if (isEnable)
            actionBar.hide();
        else
            actionBar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2224 is the request code onItemClick uses for the settings screen. Only an OK result
        // while live tracking is current reloads it, which resets tracking state and replaces it
        // with a fresh instance.
        if (requestCode == 2224 && resultCode == RESULT_OK) {

            if (currentScreen != null) {
                if (currentScreen.equalsIgnoreCase(AppConstants.SCREEN_LIVE_TRACKING))
                    navigateTo(AppConstants.SCREEN_LIVE_TRACKING, null, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        toggleDrawerIndicator(false);
        try {
            // An open drawer uses up the press and nothing else happens.
            if (drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.closeDrawer(GravityCompat.START);
            else {
                actionBar.setSubtitle(null);
                // With back stack entries the press pops one. With none, the first press only sets
                // exitPending, and a second press within 2000 ms reaches super, which closes the
                // activity. Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms
                // show the toast twice.
                if (fragmentManager.getBackStackEntryCount() > 0 || exitPending) {
                    super.onBackPressed();
                } else {
                    exitPending = true;
                    Toast.makeText(MainActivity.this, getString(R.string.back_again_exit), Toast.LENGTH_SHORT).show();
                    // A Handler created here binds to the main thread's looper, so the flag is
                    // reset on the UI thread after 2000 ms.
                    new Handler().postDelayed(() -> exitPending = false, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Offline taps on the logout text do nothing and show no message.
        if (v.getId() == R.id.txtLogout && isInternetAvailable()) {
            showLogoutDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        // Order matters in onCreate: the layout, fragment manager, views, adapter, toolbar and
        // action bar must all exist before the drawer is filled and the first screen is shown
        // further down.
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_main);
        getLifecycle().addObserver(new ForegroundBackgroundListener(this));
        Log.e("savedInstanceBundle", "" + savedInstanceBundle);
        ButterKnife.bind(this);
        activeInstance = this;
        appContext = this;
        // Read once here; it drives the drawer, the first screen and the package-specific views
        // below.
        appPackage = getSession().getAppPackage();
        fragmentManager = getSupportFragmentManager();
        frameContainer = findViewById(R.id.frame_container);
        welcomeText = findViewById(R.id.tv_welcome);
        TextView logout = findViewById(R.id.txtLogout);
        // The logout text carries the logout label followed by the user's display name.
        logout.setText(getString(R.string.log_out) + " " + getSession().getDisplayName());
        logout.setOnClickListener(this);
        RecyclerView mRecyclerView = findViewById(R.id.rv_drawer);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed both as context and as row listener, so taps arrive in
        // onItemClick.
        drawerAdapter = new DrawerAdapter(getSession().getUserName(), this, this);
        mRecyclerView.setAdapter(drawerAdapter);
        TextView tvTollFreeNumber = findViewById(R.id.txttollfree);
        // For one app package the toll-free row is shown and, further down, made to open the
        // dialer.
        if (appPackage.equals("com.taltator.trackindia.vts")) {
            tvTollFreeNumber.setText(getString(R.string.toll_free).concat(" : 1800-555-0100"));
            tvTollFreeNumber.setVisibility(View.VISIBLE);
        }
        // AppConstants gets its own copy of the stored screen info list, which the drawer builders
        // and showInitialFragment read.
        AppConstants.screenInfo = new ArrayList<>(getSession().getScreenInfo());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        toolbar.setTitleTextColor(Color.WHITE);
        drawerLayout = findViewById(R.id.drawer);
        // Only sliding does any work: the keyboard is hidden as soon as the drawer moves.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {
                hideKeyboard();
            }

            @Override
            public void onDrawerOpened(View arg0) {
            }

            @Override
            public void onDrawerClosed(View arg0) {
            }
        });


        if (appPackage.equals("com.taltator.trackindia.vts")) {
            tvTollFreeNumber.setOnClickListener(v -> {
                tollFreeNumber = "1800-555-0100";
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission.
                dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + tollFreeNumber));
                startActivity(dialIntent);
            });
        }

        // The toolbar icon either goes back or opens the drawer, as backNavigationMode says, and
        // hides the keyboard either way.
        toolbar.setNavigationOnClickListener(v -> {
            if (backNavigationMode) {
                onBackPressed();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            hideKeyboard();
        });

        fromNotification = getIntent().getBooleanExtra("openFromNotificationBar", false);
        // Started before the branch, so periodic re-login also runs on the notification path, with
        // its first tick right away.
        startRefreshTimer();
        if (fromNotification) {
            if (isInternetAvailable()) {
                // From a notification and online, the login is refreshed asynchronously. The alert
                // report opens at once if 1212 is granted, before the login reply builds the
                // drawer. Offline, the activity closes after showing an error.
                loginAndLoad();
                if (getSession().getScreenInfo().contains("1212"))
                    openActivity(AlertReport.class);
            } else {
                showError(getString(R.string.no_internet));
                finish();
            }

        } else {
            // A normal start builds everything synchronously from the stored session, in the order
            // the labels require.
            loadScreenMap();
            loadUserSettings();
            loadDrawerItems();
            showInitialFragment();
        }
        // Observation starts on both paths, including the notification one.
        observeVehicleLocations();

        // For one app package, the logo is stretched to fill its view and loaded with Glide from a
        // raw resource.
        if (appPackage.equalsIgnoreCase("com.taltator.strax.vts")) {
            imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this).load(R.raw.strax_logo).into(imgLogo);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops periodic re-login and disposes the pending location delete when the activity is
        // destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Called when this existing instance receives a new intent. It only checks the
        // notification flag, opens the alert report and closes the drawer; the drawer items and
        // screen are not rebuilt.
        fromNotification = intent.getBooleanExtra("openFromNotificationBar", false);
        if (fromNotification) {
            if (getSession().getScreenInfo().contains("1212")) {
                getSession().setNavigationSource("");
                openActivity(AlertReport.class);
            }
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground rechecks the login when online. On first start this runs
        // alongside the timer's immediate first tick, so two checks go out.
        if (isInternetAvailable())
            reLogin();
    }
}
