/*
 * Persists the device, server and user state in one private SharedPreferences file behind a lazily
 * created singleton. It also holds the shared Retrofit client that ApiClient builds and reuses.
 * Keys fall into three tiers: device keys survive every clear, server keys survive a logout but
 * not clearAll, and all other keys go with any clear. Writes use apply, so they reach memory at
 * once and disk later. Lists are kept as JSON text through Gson.
 */
package app.tracking.core.data.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Retrofit;

/**
 * The app's stored state: the server it is activated on, the logged-in user and the user's
 * settings, kept in SharedPreferences. Several screens name one value differently; such names
 * read and write the same key.
 */
public class SessionManager {

    /**
     * Set by the first getInstance call and kept for the life of the process. It wraps the
     * application context, not the caller's.
     */
    @SuppressLint("StaticFieldLeak")
    public static SessionManager instance;
    /** Server URL from the activation reply. */
    public static String serverUrl;
    /** Retrofit client for the stored base URL; null makes ApiClient build it again. */
    public static Retrofit client;

    /**
     * The name of the one file that holds every key below. Changing it leaves all stored data
     * behind under the old name.
     */
    private static final String PREFS = "vts_session";

    // Device: kept by every clear.
    private static final String KEY_PACKAGE = "package_name";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_LICENCE_VALID_UNTIL = "licence_valid_until";
    // Server: kept on logout, cleared with the activation.
    private static final String KEY_SERVER = "server";
    private static final String KEY_SERVER_NAME = "server_name";
    private static final String KEY_IP_ADDRESS = "ip_address";
    private static final String KEY_SENDER_ID = "sender_id";
    private static final String KEY_BASE_URL = "base_url";
    // User: cleared on logout.
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_GROUP_ID = "user_group_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_RESELLER_ID = "reseller_id";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TIME_ZONE = "time_zone";
    private static final String KEY_SERVER_TIME = "server_time";
    private static final String KEY_TIME_FORMAT = "time_format";
    private static final String KEY_DATE_FORMAT = "date_format";
    private static final String KEY_LEVEL_RIGHTS = "level_rights";
    private static final String KEY_GEOFENCE = "geofence";
    private static final String KEY_BATTERY_VOLTAGE = "battery_voltage";
    private static final String KEY_BATTERY_PERCENTAGE = "battery_percentage";
    private static final String KEY_SUPPORT_NAME = "support_name";
    private static final String KEY_SUPPORT_EMAIL = "support_email";
    private static final String KEY_SUPPORT_MOBILE = "support_mobile";
    private static final String KEY_SUPPORT_LOGO = "support_logo";
    private static final String KEY_SHOW_SUPPORT_DETAIL = "show_support_detail";
    private static final String KEY_SHOW_CHANGE_PASSWORD = "show_change_password";
    private static final String KEY_SMOOTH = "smooth";
    private static final String KEY_SCREEN_INFO = "screen_info";
    private static final String KEY_PORT_SETTING = "port_setting";
    private static final String KEY_MAP_TYPE_LIST = "map_type_list";
    private static final String KEY_MAP_TYPE = "map_type";
    private static final String KEY_MAP_PROVIDER_ID = "map_provider_id";
    private static final String KEY_TRAFFIC = "traffic";
    private static final String KEY_STARTUP_SCREEN = "startup_screen";
    private static final String KEY_REDIRECT = "redirect";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_RINGTONE = "ringtone";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_CUSTOM_NOTIFICATION = "custom_notification";
    private static final String KEY_PARKING_MODE = "parking_mode";
    private static final String KEY_PARKING_IDS = "parking_vehicle_ids";
    private static final String KEY_PARKING_JSON = "parking_vehicle_json";
    private static final String KEY_NAVIGATION_SOURCE = "navigation_source";
    private static final String KEY_SELECTED_VEHICLE = "selected_vehicle";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_VEHICLE_COUNT = "vehicle_count";

    /**
     * Only the keys listed here and in SERVER_KEYS escape clearExcept. A new key added above is
     * wiped by every clear unless it joins one of these lists.
     */
    private static final List<String> DEVICE_KEYS = Arrays.asList(KEY_PACKAGE, KEY_FCM_TOKEN, KEY_LICENCE_VALID_UNTIL);
    /**
     * clearSession keeps these together with DEVICE_KEYS, but clearAll removes them.
     */
    private static final List<String> SERVER_KEYS = Arrays.asList(KEY_SERVER, KEY_SERVER_NAME, KEY_IP_ADDRESS,
            KEY_SENDER_ID, KEY_BASE_URL);

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private SessionManager(Context context) {
        // Keeping the application context stops the singleton from holding on to an activity. The
        // file is then opened once, in private mode.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The context passed on any later call is ignored, because the instance already exists.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /** Forgets the activation and the user; the next request goes to the default server URL. */
    public static void clearAll(Context context) {
        // Nulling client after the wipe is what forces ApiClient to rebuild. Without it, the old
        // Retrofit would keep the cleared server's URL.
        getInstance(context).clearExcept(DEVICE_KEYS);
        serverUrl = null;
        client = null;
    }

    public static void clearSession(Context context) {
        // This static form wipes the activation too, unlike the instance clearSession below, which
        // keeps the server keys.
        clearAll(context);
    }

    /** Logs the user out; the server stays activated. */
    public void clearSession() {
        // DEVICE_KEYS is copied into a new list because Arrays.asList is fixed-size and calling
        // addAll on it would throw.
        List<String> keep = new ArrayList<>(DEVICE_KEYS);
        keep.addAll(SERVER_KEYS);
        // client is left as it is, so requests keep going to the activated server after logout.
        clearExcept(keep);
    }

    /** After a password change: the user must log in again. */
    public void clearCredentials() {
        // Only the password and the logged-in flag change. For example, isLoggedIn turns false
        // while getUserName still returns the old name.
        prefs.edit().remove(KEY_PASSWORD).putBoolean(KEY_LOGGED_IN, false).apply();
    }

    private void clearExcept(List<String> keep) {
        SharedPreferences.Editor editor = prefs.edit();
        // Removals are staged on one editor and applied together at the end. The map from getAll
        // is only read, never changed.
        for (String key : prefs.getAll().keySet()) {
            if (!keep.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    private String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key yields a new empty list, so list getters never return null for an unset key.
     */
    private ArrayList<String> getList(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass carries ArrayList<String> as the target type, which
        // Gson needs to build a list of strings.
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    private void putList(String key, List<String> list) {
        // A null list is stored as a null string, which the editor treats as removing the key. The
        // next read then returns an empty list.
        putString(key, list == null ? null : gson.toJson(list));
    }

    // ---- server

    public String getBaseUrl() {
        // Null until set. ApiClient then uses the configured default URL.
        return getString(KEY_BASE_URL, null);
    }

    public void setBaseUrl(String baseUrl) {
        // The new URL takes effect only when ApiClient next builds a client. The existing client
        // keeps its URL until client is set to null.
        putString(KEY_BASE_URL, baseUrl);
    }

    public void saveServerDetails(String server, String serverName, String ipAddress, String senderId) {
        // Writes the four server keys in one apply. base_url is written separately, through
        // setBaseUrl.
        prefs.edit()
                .putString(KEY_SERVER, server)
                .putString(KEY_SERVER_NAME, serverName)
                .putString(KEY_IP_ADDRESS, ipAddress)
                .putString(KEY_SENDER_ID, senderId)
                .apply();
    }

    /** True once a server has been stored by the activation. */
    public boolean isActivated() {
        // A missing server key reads as empty and counts as not activated, and so does a stored
        // empty string.
        return !getString(KEY_SERVER, "").isEmpty();
    }

    public String getConnectedServer() {
        return getString(KEY_SERVER_NAME, "");
    }

    public String getSenderId() {
        return getString(KEY_SENDER_ID, null);
    }

    // ---- device

    public void setPackageName(String packageName) {
        putString(KEY_PACKAGE, packageName);
    }

    public String getAppPackage() {
        // Falls back to the running app's own package name when none has been stored.
        return getString(KEY_PACKAGE, context.getPackageName());
    }

    public String getDeviceId() {
        // A null from the settings provider becomes an empty string, so callers need no null
        // check.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device id is the token the server knows this device by. */
    public String getDeviceToken() {
        return getDeviceId();
    }

    public String getFcmToken() {
        return getString(KEY_FCM_TOKEN, null);
    }

    public void setFcmToken(String token) {
        putString(KEY_FCM_TOKEN, token);
    }

    public String getPushToken() {
        return getFcmToken();
    }

    /**
     * End of the licence this installation holds, in ms since the epoch; 0 while it holds none.
     * Nothing in the app writes it.
     */
    public long getLicenceValidUntil() {
        return prefs.getLong(KEY_LICENCE_VALID_UNTIL, 0);
    }

    // ---- user

    public void saveUserDetails(String userId, int userGroupId, String userName, String userType, String resellerId,
                                String password, String timeZone, String serverTime, String timeFormat,
                                String dateFormat, String levelRights, boolean geofence, boolean batteryVoltage,
                                boolean batteryPercentage, String supportName, String supportEmail,
                                String supportMobile, String supportLogo, boolean showSupportDetail) {
        // logged_in is set to true in the same apply as the details, so the flag and the user id
        // change together. userGroupId goes in as an int and is read back by getUserType.
        prefs.edit()
                .putBoolean(KEY_LOGGED_IN, true)
                .putString(KEY_USER_ID, userId)
                .putInt(KEY_USER_GROUP_ID, userGroupId)
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_USER_TYPE, userType)
                .putString(KEY_RESELLER_ID, resellerId)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_TIME_ZONE, timeZone)
                .putString(KEY_SERVER_TIME, serverTime)
                .putString(KEY_TIME_FORMAT, timeFormat)
                .putString(KEY_DATE_FORMAT, dateFormat)
                .putString(KEY_LEVEL_RIGHTS, levelRights)
                .putBoolean(KEY_GEOFENCE, geofence)
                .putBoolean(KEY_BATTERY_VOLTAGE, batteryVoltage)
                .putBoolean(KEY_BATTERY_PERCENTAGE, batteryPercentage)
                .putString(KEY_SUPPORT_NAME, supportName)
                .putString(KEY_SUPPORT_EMAIL, supportEmail)
                .putString(KEY_SUPPORT_MOBILE, supportMobile)
                .putString(KEY_SUPPORT_LOGO, supportLogo)
                .putBoolean(KEY_SHOW_SUPPORT_DETAIL, showSupportDetail)
                .apply();
    }

    public boolean isLoggedIn() {
        // False by default, so a fresh install or any cleared session reads as logged out.
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public String getUserId() {
        // Null, not empty, when no user is stored. Every token and key getter below inherits that
        // null.
        return getString(KEY_USER_ID, null);
    }

    public String getLoginUserId() {
        return getUserId();
    }

    public String getUserName() {
        return getString(KEY_USER_NAME, "");
    }

    public String getSavedUsername() {
        return getUserName();
    }

    public String getDisplayName() {
        return getUserName();
    }

    public String getPassword() {
        return getString(KEY_PASSWORD, "");
    }

    public String getSavedPassword() {
        return getPassword();
    }

    /** The user's group id, the numeric user type (e.g. 2, 100). */
    public int getUserType() {
        // Reads the group id key, not user_type. It returns 0 when nothing is stored, which
        // getGroupId turns into "0".
        return prefs.getInt(KEY_USER_GROUP_ID, 0);
    }

    /** The user type name of the login reply ("admin", "reseller", "company admin", "user"). */
    public String getUserTypeName() {
        return getString(KEY_USER_TYPE, "");
    }

    public String getGroupId() {
        // For example, a stored group id of 100 yields "100".
        return String.valueOf(getUserType());
    }

    public boolean isNormalUser() {
        // The match is case-insensitive, so "User" also counts. The empty name left by a cleared
        // session does not.
        return "user".equalsIgnoreCase(getUserTypeName());
    }

    /** The login reply names no single-sign-on users. */
    public boolean isSsoUser() {
        return false;
    }

    public String getResellerId() {
        return getString(KEY_RESELLER_ID, null);
    }

    public String getTimeZone() {
        return getString(KEY_TIME_ZONE, "");
    }

    public String getDateFormat() {
        // Falls back to day-month-year when no format has been saved.
        return getString(KEY_DATE_FORMAT, "dd-MM-yyyy");
    }

    public String getDateFormatPattern() {
        return getDateFormat();
    }

    public String getTimeFormat() {
        // Falls back to 24-hour time with seconds.
        return getString(KEY_TIME_FORMAT, "HH:mm:ss");
    }

    /** The user's rights level, sent where a request asks for the user's permission. */
    public String getPermissionId() {
        // Null when no user is stored, so requests built from it leave permissionId out of the
        // form.
        return getString(KEY_LEVEL_RIGHTS, null);
    }

    public String getSupportPhone() {
        return getString(KEY_SUPPORT_MOBILE, "");
    }

    public String getSupportEmail() {
        return getString(KEY_SUPPORT_EMAIL, "");
    }

    public void setShowChangePassword(boolean show) {
        putBoolean(KEY_SHOW_CHANGE_PASSWORD, show);
    }

    public void setSmooth(boolean smooth) {
        putBoolean(KEY_SMOOTH, smooth);
    }

    public void setRedirect(String redirect) {
        putString(KEY_REDIRECT, redirect);
    }

    // The server issues no session token or key of its own: requests name the user by id, so
    // every token and key below is the user id.

    public String getToken() {
        return getUserId();
    }

    public String getSessionToken() {
        return getUserId();
    }

    public String getAuthKey() {
        return getUserId();
    }

    public String getProjectId() {
        return getUserId();
    }

    /**
     * Returns a String, while ApiService.getDriverInfo takes fleetId as an int.
     */
    public String getFleetId() {
        return getUserId();
    }

    // ---- rights and screens

    public void setScreenInfo(List<String> screenInfo) {
        putList(KEY_SCREEN_INFO, screenInfo);
    }

    public ArrayList<String> getScreenInfo() {
        // Never null: an absent list reads as empty.
        return getList(KEY_SCREEN_INFO);
    }

    /** Start-up screen id; "1" stands for the first screen the user may open. */
    public void setStartupScreen(String screenId) {
        putString(KEY_STARTUP_SCREEN, screenId);
    }

    public void setStartUpScreen(String screenId) {
        setStartupScreen(screenId);
    }

    public void setDefaultScreenId(String screenId) {
        setStartupScreen(screenId);
    }

    public int getDefaultScreenId() {
        try {
            // An unset or non-numeric id, such as "" or "home", yields 0 instead of throwing. "12"
            // yields 12.
            return Integer.parseInt(getString(KEY_STARTUP_SCREEN, ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setNavigationSource(String source) {
        putString(KEY_NAVIGATION_SOURCE, source);
    }

    public void resetTrackingState() {
        // Only the selected vehicle is removed. The filter and the vehicle count stay as they are.
        prefs.edit().remove(KEY_SELECTED_VEHICLE).apply();
    }

    public void clearSelectedVehicle() {
        resetTrackingState();
    }

    public String getLanguage() {
        // English is assumed until a language code is saved.
        return getString(KEY_LANGUAGE, "en");
    }

    public void setLanguageCode(String language) {
        putString(KEY_LANGUAGE, language);
    }

    // ---- report filter (one value under each screen's name)

    public void setFilter(String filter) {
        putString(KEY_FILTER, filter);
    }

    public void setFilterText(String filter) {
        setFilter(filter);
    }

    public void setFilterValue(String filter) {
        setFilter(filter);
    }

    public void setStatusFilter(String filter) {
        setFilter(filter);
    }

    public void setRequestFilter(String filter) {
        setFilter(filter);
    }

    public void setSearchFilter(String filter) {
        setFilter(filter);
    }

    public void setReportFilter(String filter) {
        setFilter(filter);
    }

    public void reset() {
        // Stores an empty string rather than removing the key, so the filter reads back as empty,
        // not absent.
        setFilter("");
    }

    // ---- vehicle count (one value under each screen's name)

    public void setVehicleCount(int count) {
        prefs.edit().putInt(KEY_VEHICLE_COUNT, count).apply();
    }

    public void setTotalCount(int count) {
        setVehicleCount(count);
    }

    public void setTotalVehicles(int count) {
        setVehicleCount(count);
    }

    // ---- settings

    /** Port order as comma-separated port names. */
    public void setPortSetting(String ports) {
        putString(KEY_PORT_SETTING, ports);
    }

    public void setPortInfo(String ports) {
        setPortSetting(ports);
    }

    public String getPortSettings() {
        // Returns an empty string, not null, when no port order has been saved.
        return getString(KEY_PORT_SETTING, "");
    }

    /** The maps the user can choose, a JSON list of MapTypeBean. */
    public void setMapTypeListJson(String json) {
        putString(KEY_MAP_TYPE_LIST, json);
    }

    public void setMaps(String json) {
        setMapTypeListJson(json);
    }

    public String getMapTypeListJson() {
        // Null, not empty, when no list is saved, so the value must be checked before it is parsed
        // as JSON.
        return getString(KEY_MAP_TYPE_LIST, null);
    }

    /** The chosen map, one MapTypeBean as JSON. */
    public void setMapTypeJson(String json) {
        putString(KEY_MAP_TYPE, json);
    }

    public void setMapProviderId(int mapId) {
        prefs.edit().putInt(KEY_MAP_PROVIDER_ID, mapId).apply();
    }

    public boolean isTrafficEnabled() {
        // Traffic starts off, while notification, sound and vibrate start on.
        return prefs.getBoolean(KEY_TRAFFIC, false);
    }

    public void setTrafficEnabled(boolean enabled) {
        putBoolean(KEY_TRAFFIC, enabled);
    }

    public void setRingtone(String uri) {
        putString(KEY_RINGTONE, uri);
    }

    public String getRingtoneUri() {
        // Without a stored ringtone, returns the system default notification sound's URI as text.
        return getString(KEY_RINGTONE, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean(KEY_NOTIFICATION, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        putBoolean(KEY_NOTIFICATION, enabled);
    }

    public void setNotificationsEnabled(boolean enabled) {
        setNotificationEnabled(enabled);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public void setSoundEnabled(boolean enabled) {
        putBoolean(KEY_SOUND, enabled);
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    public void setVibrateEnabled(boolean enabled) {
        putBoolean(KEY_VIBRATE, enabled);
    }

    public boolean isCustomNotificationEnabled() {
        return prefs.getBoolean(KEY_CUSTOM_NOTIFICATION, false);
    }

    public void setCustomNotificationEnabled(boolean enabled) {
        putBoolean(KEY_CUSTOM_NOTIFICATION, enabled);
    }

    // ---- parking mode (MainActivity and SettingActivity names)

    public boolean isParkingMode() {
        // Off until it is enabled.
        return prefs.getBoolean(KEY_PARKING_MODE, false);
    }

    public boolean isParkingEnabled() {
        return isParkingMode();
    }

    public void setParkingMode(boolean parking) {
        putBoolean(KEY_PARKING_MODE, parking);
    }

    public void setParkingVehicleIds(ArrayList<String> ids) {
        // Goes through putList, so passing null removes the stored ids, and they read back as an
        // empty list.
        putList(KEY_PARKING_IDS, ids);
    }

    public void saveVehicleIds(ArrayList<String> ids) {
        setParkingVehicleIds(ids);
    }

    public ArrayList<String> getParkingVehicleIds() {
        // A fresh list is decoded on every call, so editing the returned list changes nothing
        // stored until it is saved again.
        return getList(KEY_PARKING_IDS);
    }

    public ArrayList<String> getVehicleIds() {
        return getParkingVehicleIds();
    }

    public void setParkingVehicleJson(String json) {
        // Stored as raw text under its own key and written separately from the id list.
        putString(KEY_PARKING_JSON, json);
    }

    public void saveVehicleJson(String json) {
        setParkingVehicleJson(json);
    }
}
