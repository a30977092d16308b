package com.taltator.flitrack.vts.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.adapters.DrawerAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.NotificationSettings;
import com.taltator.flitrack.vts.fcm.NotificationHelper;
import com.taltator.flitrack.vts.fragments.DashboardDetailFragment;
import com.taltator.flitrack.vts.fragments.DashboardFragment;
import com.taltator.flitrack.vts.fragments.LiveTrackingFragment;
import com.taltator.flitrack.vts.fragments.NearbyVehiclesFragment;
import com.taltator.flitrack.vts.fragments.ReportsHome;
import com.taltator.flitrack.vts.fragments.WeaponTracking;
import com.taltator.flitrack.vts.masterreport.estimatedfuel.EstimatedFuelReport;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.reports.DailyTravelFragment;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;
import com.taltator.flitrack.vts.reports.TravelSummaryReport;
import com.taltator.flitrack.vts.reports.fuel.FuelReportFragment;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;
import com.taltator.flitrack.vts.roomdatabase.entity.VehicleLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void drawerListsGrantedScreensAndOpensEach() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        assertEquals(Arrays.asList("Dashboard", "Live Tracking", "Vehicle Status", "Travel Summary", "Daily Travel Detail",
                "Stoppage Summary", "Alert", "Distance Summary", "Settings", "Privacy Policy"), drawerNames(main));
        assertEquals(R.drawable.live_tracking, drawerIcon(main, "Live Tracking"));
        assertEquals(R.drawable.drawer_alert, drawerIcon(main, "Alert"));
        assertEquals(R.drawable.setting_drawer, drawerIcon(main, "Settings"));
        assertTrue(shown(main) instanceof DashboardFragment);

        tap(main, "Live Tracking");
        assertTrue(shown(main) instanceof LiveTrackingFragment);
        tap(main, "Vehicle Status");
        assertTrue(shown(main) instanceof DashboardDetailFragment);
        tap(main, "Travel Summary");
        assertTrue(shown(main) instanceof TravelSummaryReport);
        tap(main, "Daily Travel Detail");
        assertTrue(shown(main) instanceof DailyTravelFragment);
        tap(main, "Stoppage Summary");
        assertTrue(shown(main) instanceof StoppageSummaryReport);
        tap(main, "Dashboard");
        assertTrue(shown(main) instanceof DashboardFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        tap(main, "Distance Summary");
        assertEquals(DistanceSummary.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, "Alert");
        assertEquals(AlertReport.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, "Privacy Policy");
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, "Settings");
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(2224, settings.requestCode);

        offline();
        tap(main, "Vehicle Status");
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof DashboardFragment);
    }

    /** Screen names fragments hand to navigateTo, including names it has no fragment for. */
    @Test
    public void navigateToOpensNamedScreensAndKeepsTheShownOneForOthers() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        main.navigateTo(AppConstants.SCREEN_FUEL_GRAPH, null, false);
        idle();
        assertTrue(shown(main) instanceof FuelReportFragment);
        main.navigateTo(AppConstants.SCREEN_ESTIMATED_FUEL, null, true);
        idle();
        assertTrue(shown(main) instanceof EstimatedFuelReport);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Support and system log have no screen here; machine summary is an activity.
        main.navigateTo(AppConstants.SCREEN_SUPPORT, null, false);
        main.navigateTo(AppConstants.SCREEN_SYSTEM_LOG, null, false);
        main.navigateTo(AppConstants.SCREEN_MACHINE_SUMMARY, null, false);
        idle();
        assertTrue(shown(main) instanceof EstimatedFuelReport);
        assertEquals(AppConstants.SCREEN_ESTIMATED_FUEL, shown(main).getTag());
        assertEquals(MachineSummary.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstScreenIsStartUpScreenElseFirstGrantedElseWelcome() throws Exception {
        // viewer has no start-up screen: Vehicle Status is the first granted one
        MainActivity viewer = loginToMain("viewer", "viewer@123");
        assertEquals(Arrays.asList("Vehicle Status", "Travel Summary", "Settings", "Privacy Policy"), drawerNames(viewer));
        assertTrue(shown(viewer) instanceof DashboardDetailFragment);
        assertEquals(View.GONE, viewer.findViewById(R.id.tv_welcome).getVisibility());

        MainActivity guest = loginToMain("guest", "guest@123");
        assertEquals(Arrays.asList("Settings", "Privacy Policy"), drawerNames(guest));
        assertNull(shown(guest));
        assertEquals(View.VISIBLE, guest.findViewById(R.id.tv_welcome).getVisibility());

        loginToMain("admin", "admin@123");
        session().setStartUpScreen("1227");
        MainActivity admin = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(admin) instanceof TravelSummaryReport);
    }

    /** Menus of the packages whose builder adds Reports, Nearby Vehicles, Log Out or the version row. */
    @Test
    public void packageMenusAddReportsLogOutAndVersionRow() throws Exception {
        loginToMain("admin", "admin@123");
        session().setPackageName("com.taltator.routeinfotechtrackingsolution.vts");
        MainActivity route = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Dashboard", "Live Tracking", "Vehicle Status", "Travel Summary", "Daily Travel Detail",
                "Stoppage Summary", "Alert", "Reports", "Nearby Vehicles", "Settings", "Privacy Policy", "Log Out"), drawerNames(route));
        assertEquals(R.drawable.reports, drawerIcon(route, "Reports"));
        assertEquals(R.drawable.logout, drawerIcon(route, "Log Out"));
        tap(route, "Reports");
        assertTrue(shown(route) instanceof ReportsHome);
        tap(route, "Nearby Vehicles");
        assertTrue(shown(route) instanceof NearbyVehiclesFragment);
        tap(route, "Log Out");
        assertEquals(route.getString(R.string.are_you_sure_want_to_log_out), dialogMessage());

        session().setPackageName("com.taltator.tracknsync.vts");
        MainActivity sync = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        List<String> names = drawerNames(sync);
        String version = names.get(names.size() - 1);
        assertTrue(version, version.startsWith("V 2.6.18 | "));
        assertEquals("Log Out", names.get(names.size() - 2));
        assertEquals(R.drawable.bg_transparent, drawerIcon(sync, version));
        sync.drawerLayout.openDrawer(GravityCompat.START, false);
        tap(sync, version);
        settle(sync.drawerLayout);
        assertFalse(sync.drawerLayout.isDrawerOpen(GravityCompat.START));

        session().setPackageName("com.taltator.weapon.vts");
        MainActivity weapon = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Weapon Tracking", "Alert", "Settings", "Log Out"), drawerNames(weapon));
        assertTrue(shown(weapon) instanceof WeaponTracking);
    }

    @Test
    public void backClosesDrawerThenNeedsSecondPressWithinTwoSeconds() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        settle(main.drawerLayout);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        assertEquals(main.getString(R.string.back_again_exit), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutClearsSessionParkedVehiclesAndNotifications() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        Thread park = new Thread(() -> AppDatabase.getInstance(main).vehicleLocationDao()
                .insert(new VehicleLocation(1001, 18.52, 73.85, "356938035640001")));
        park.start();
        park.join();
        waitUntil(() -> session().isParkingMode());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());

        main.findViewById(R.id.txtLogout).performClick();
        assertEquals(main.getString(R.string.are_you_sure_want_to_log_out), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent next = waitForStartedActivity(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(session().isLoggedIn());
        assertTrue(session().isActivated());
        assertTrue(session().getParkingVehicleIds().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
        waitUntil(() -> countParked(main) == 0);
    }

    @Test
    public void failedLogoutKeepsTheUserIn() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        // the server no longer knows this user id
        main.getSharedPreferences("vts_session", Context.MODE_PRIVATE).edit().putString("user_id", "9999").commit();
        main.findViewById(R.id.txtLogout).performClick();
        ((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.try_again), waitForToast());
        assertFalse(main.isFinishing());
        assertTrue(session().isLoggedIn());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The password changed on the server meanwhile: the re-login on resume, and the 30-minute one, log out. */
    @Test
    public void reLoginRefusedByServerLogsOut() throws Exception {
        loginToMain("admin", "admin@123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        serverCall(server, "action", "changePassword", "userName", "admin", "oldPassword", "admin@123", "newPassword", "fresh@123");
        controller.pause().resume();
        assertEquals("Invalid user name or password", waitForToast());
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(session().isLoggedIn());

        MainActivity second = loginToMain("admin", "fresh@123");
        ShadowToast.reset();
        serverCall(server, "action", "changePassword", "userName", "admin", "oldPassword", "fresh@123", "newPassword", "admin@123");
        ShadowLooper.idleMainLooper(29, java.util.concurrent.TimeUnit.MINUTES);
        idle();
        assertFalse(second.isFinishing());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MINUTES);
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(second).getComponent().getClassName());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void openedFromNotificationReloadsAndOpensAlertReport() throws Exception {
        loginToMain("admin", "admin@123");
        Context app = RuntimeEnvironment.getApplication();
        Intent tap = shadowOf(new NotificationHelper(app).buildAlertNotification(new NotificationSettings(app), "Overspeed",
                "MH12AB1001").build().contentIntent).getSavedIntent();
        // rights stored before the server's reply: the drawer shows the server's ones
        session().setScreenInfo(Arrays.asList("1243", "1212"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity main = controller.get();
        assertEquals(AlertReport.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> drawerNames(main).size() == 10);
        assertTrue(shown(main) instanceof DashboardFragment);

        controller.newIntent(tap);
        assertEquals(AlertReport.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainActivity viewer = loginToMain("viewer", "viewer@123");
        MainActivity fromBar = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitUntil(() -> drawerNames(fromBar).size() == 4);
        assertNull(shadowOf(fromBar).getNextStartedActivity());

        offline();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(viewer.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    // ---- helpers

    static List<String> drawerNames(MainActivity main) {
        DrawerAdapter adapter = (DrawerAdapter) ((RecyclerView) main.findViewById(R.id.rv_drawer)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItemName(i));
        }
        return names;
    }

    private static View drawerRow(MainActivity main, String name) {
        RecyclerView drawer = main.findViewById(R.id.rv_drawer);
        int position = drawerNames(main).indexOf(name);
        assertTrue(name, position >= 0);
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 4000);
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(MainActivity main, String name) {
        ShadowToast.reset();
        drawerRow(main, name).performClick();
        idle();
    }

    private static int drawerIcon(MainActivity main, String name) {
        ImageView icon = drawerRow(main, name).findViewById(R.id.iv_drawer_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    static Fragment shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Lets the drawer's slide finish (nothing draws here to run it). */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private static String dialogMessage() {
        return ((android.widget.TextView) waitForDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static int countParked(Context context) {
        try (android.database.Cursor cursor = AppDatabase.getInstance(context).getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM vehicle_location")) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Posts a request to the server as another device would. */
    static JsonObject serverCall(StubServer server, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8.name()));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "api").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
