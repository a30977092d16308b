/*
 * Robolectric tests for MainActivity. Each test logs in with loginToMain from the base class, then
 * checks the drawer's rows and icons, the fragment in frame_container, the activity started, and
 * the session, notifications and Room table after logout. The helpers at the end read names from
 * the drawer adapter, lay out the RecyclerView so that a row view exists to click, run the drawer
 * animation by hand, park a vehicle on a background thread and cut the network. Several tests edit
 * the fake server's user rows with server.edit during the test so that later calls fail or
 * succeed. started() takes the next started activity off Robolectric's queue, so each tap is
 * checked before the next one.
 */
package com.taltator.flitrack.vts.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.tracking.core.data.network.SessionManager;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void drawerListsGrantedScreensAndOpensEach() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        // Names and order follow admin's screen rights. Rows that only some package menus add,
        // such as Reports and Log Out, are absent under the default package.
        assertEquals(Arrays.asList("Dashboard", "Live Tracking", "Vehicle Status", "Travel Summary", "Daily Travel Detail",
                "Stoppage Summary", "Alert", "Distance Summary", "Settings", "Privacy Policy"), drawerNames(main));
        assertEquals(R.drawable.live_tracking, drawerIcon(main, "Live Tracking"));
        assertEquals(R.drawable.setting_drawer, drawerIcon(main, "Settings"));
        assertTrue(shown(main) instanceof DashboardFragment);

        // Rows for screens with a fragment replace what is in frame_container.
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
        // Rows for screens with an activity start it and leave the shown fragment in place.
        // Settings is started for result with request code 2224.
        tap(main, "Distance Summary");
        assertEquals(DistanceSummary.class.getName(), started(main));
        tap(main, "Alert");
        assertEquals(AlertReport.class.getName(), started(main));
        tap(main, "Privacy Policy");
        assertEquals(PrivacyPolicy.class.getName(), started(main));
        tap(main, "Settings");
        assertEquals(2224, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals(SettingActivity.class.getName(), started(main));

        // Offline, a fragment row shows no_internet and keeps Dashboard, so the network check runs
        // before the fragment is swapped.
        offline();
        tap(main, "Vehicle Status");
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof DashboardFragment);
    }

    /** Names fragments hand to navigateTo, also ones it has no fragment for (which once re-tagged the shown one). */
    @Test
    public void navigateToOpensNamedScreensAndKeepsTheShownOneForOthers() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        // navigateTo with a screen constant swaps the frame's fragment. The back press at the end
        // returns to FuelReportFragment, so the second call left the first on the back stack.
        main.navigateTo(AppConstants.SCREEN_FUEL_GRAPH, null, false);
        assertTrue(shown(main) instanceof FuelReportFragment);
        main.navigateTo(AppConstants.SCREEN_ESTIMATED_FUEL, null, true);
        assertTrue(shown(main) instanceof EstimatedFuelReport);

        // Support and system log open nothing here, and the shown fragment keeps its tag. Machine
        // summary starts an activity instead of swapping the frame.
        main.navigateTo(AppConstants.SCREEN_SUPPORT, null, false);
        main.navigateTo(AppConstants.SCREEN_SYSTEM_LOG, null, false);
        main.navigateTo(AppConstants.SCREEN_MACHINE_SUMMARY, null, false);
        assertEquals(AppConstants.SCREEN_ESTIMATED_FUEL, shown(main).getTag());
        assertEquals(MachineSummary.class.getName(), started(main));
        main.onBackPressed();
        assertTrue(shown(main) instanceof FuelReportFragment);
    }

    @Test
    public void firstScreenIsStartUpScreenElseFirstGrantedElseWelcome() throws Exception {
        // viewer has no start-up screen: Vehicle Status is the first granted one
        MainActivity viewer = loginToMain("viewer", "viewer@123");
        assertEquals(Arrays.asList("Vehicle Status", "Travel Summary", "Settings", "Privacy Policy"), drawerNames(viewer));
        assertTrue(shown(viewer) instanceof DashboardDetailFragment);
        // With a fragment shown, the welcome text stays hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.tv_welcome).getVisibility());

        // Guest is granted only the fixed rows, so there is no fragment and the welcome text shows
        // instead.
        MainActivity guest = loginToMain("guest", "guest@123");
        assertEquals(Arrays.asList("Settings", "Privacy Policy"), drawerNames(guest));
        assertNull(shown(guest));
        assertEquals(View.VISIBLE, guest.findViewById(R.id.tv_welcome).getVisibility());

        loginToMain("admin", "admin@123");
        // A new Main built after a start-up screen is stored in the session opens that screen
        // instead of the first granted one.
        session().setStartUpScreen("1227");
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof TravelSummaryReport);
    }

    /** Packages whose menu builder adds Reports, Nearby Vehicles, Log Out or the version row. */
    @Test
    public void packageMenusAddReportsLogOutAndVersionRow() throws Exception {
        // Logging in first stores the session that mainOfPackage then reuses with a different
        // package name.
        loginToMain("admin", "admin@123");
        MainActivity route = mainOfPackage("com.taltator.routeinfotechtrackingsolution.vts");
        assertEquals(Arrays.asList("Dashboard", "Live Tracking", "Vehicle Status", "Travel Summary", "Daily Travel Detail",
                "Stoppage Summary", "Alert", "Reports", "Nearby Vehicles", "Settings", "Privacy Policy", "Log Out"), drawerNames(route));
        assertEquals(R.drawable.logout, drawerIcon(route, "Log Out"));
        tap(route, "Reports");
        assertTrue(shown(route) instanceof ReportsHome);
        tap(route, "Nearby Vehicles");
        assertTrue(shown(route) instanceof NearbyVehiclesFragment);
        tap(route, "Log Out");
        assertEquals(route.getString(R.string.are_you_sure_want_to_log_out), dialogMessage());

        MainActivity sync = mainOfPackage("com.taltator.tracknsync.vts");
        List<String> names = drawerNames(sync);
        String version = names.get(names.size() - 1);
        // The version row comes last and has a transparent icon. Passing the actual text as the
        // assertion message shows the row when the prefix does not match.
        assertTrue(version, version.startsWith("V 2.6.18 | "));
        assertEquals("Log Out", names.get(names.size() - 2));
        assertEquals(R.drawable.bg_transparent, drawerIcon(sync, version));
        // Opening the drawer without animation and then tapping the version row closes it;
        // settleDrawer is needed before the closed state can be seen.
        sync.drawerLayout.openDrawer(GravityCompat.START, false);
        tap(sync, version);
        settleDrawer(sync);
        assertFalse(sync.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backClosesDrawerThenNeedsSecondPressWithinTwoSeconds() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back press only closes it and shows no toast.
        main.onBackPressed();
        settleDrawer(main);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getTextOfLatestToast());

        // The second press shows back_again_exit. After 2100 ms the two-second window has passed,
        // so the next press only starts a new window, and the press right after it finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_again_exit), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2100, MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutClearsSessionParkedVehiclesAndNotificationsOrKeepsUserInOnFailure() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        // A parked vehicle and a posted notification are set up so that logout's cleanup can be
        // observed.
        park(main);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());

        // the server no longer knows the user's id: the logout fails
        server.edit(db -> user(db, "admin").addProperty("userId", "9999"));
        main.findViewById(R.id.txtLogout).performClick();
        assertEquals(main.getString(R.string.are_you_sure_want_to_log_out), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // On failure the user sees try_again, stays logged in and the screen stays open.
        assertEquals(main.getString(R.string.try_again), waitForToast());
        assertFalse(main.isFinishing());
        assertTrue(session().isLoggedIn());

        // Restoring id 5001 lets the second logout succeed.
        server.edit(db -> user(db, "admin").addProperty("userId", "5001"));
        main.findViewById(R.id.txtLogout).performClick();
        ((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
        assertEquals("5001", server.lastRequest("doLogout").get("userId"));
        assertTrue(main.isFinishing());
        assertFalse(session().isLoggedIn());
        assertTrue(session().isActivated());
        // Logout empties the parking ids and cancels notifications. The Room table is emptied
        // asynchronously, hence the final wait.
        assertTrue(session().getParkingVehicleIds().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
        waitUntil(() -> parkedCount(main) == 0);
    }

    /** The password changed on the server meanwhile: the re-login on resume, and the 30-minute one, log out. */
    @Test
    public void reLoginRefusedByServerLogsOut() throws Exception {
        loginToMain("admin", "admin@123");
        // A second Main is built after login. repliesIn lets its startup re-login checks finish
        // with the old password before the server's password changes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        repliesIn();
        server.edit(db -> user(db, "admin").addProperty("password", "fresh@123"));
        // Pause and resume trigger a re-login with the stored password, which the server now
        // refuses, so the user is logged out.
        controller.pause().resume();
        assertEquals("Invalid user name or password", waitForToast());
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(controller.get()).getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        assertFalse(session().isLoggedIn());

        MainActivity main = loginToMain("admin", "fresh@123");
        repliesIn();
        server.edit(db -> user(db, "admin").addProperty("password", "admin@123"));
        // After 29 minutes plus idle the session is still logged in. One more minute reaches 30,
        // and the periodic re-login, refused because the password changed again, logs out.
        ShadowLooper.idleMainLooper(29, MINUTES);
        idle();
        assertTrue(session().isLoggedIn());
        ShadowLooper.idleMainLooper(1, MINUTES);
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void openedFromNotificationReloadsAndOpensAlertReport() throws Exception {
        loginToMain("admin", "admin@123");
        Context app = RuntimeEnvironment.getApplication();
        // The PendingIntent's saved intent is what tapping the alert notification would launch.
        Intent tap = shadowOf(new NotificationHelper(app).buildAlertNotification(new NotificationSettings(app), "Overspeed",
                "MH12AB1001").build().contentIntent).getSavedIntent();
        // rights stored before the server's reply: the drawer then shows the server's ones
        session().setScreenInfo(Arrays.asList("1243", "1212"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity main = controller.get();
        // Alert report starts at once. The drawer waits for the server's reply, which replaces the
        // two stored rights with admin's full list of 10 rows.
        assertEquals(AlertReport.class.getName(), started(main));
        waitUntil(() -> drawerNames(main).size() == 10);
        assertTrue(shown(main) instanceof DashboardFragment);
        // A new intent delivered to the running activity opens the Alert report again.
        controller.newIntent(tap);
        assertEquals(AlertReport.class.getName(), started(main));

        loginToMain("viewer", "viewer@123");
        MainActivity viewer = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Viewer's rights lack Alert, so the notification opens nothing once the drawer shows
        // viewer's 4 rows.
        waitUntil(() -> drawerNames(viewer).size() == 4);
        assertNull(shadowOf(viewer).getNextStartedActivity());

        offline();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Offline, the notification path shows no_internet and finishes Main.
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    // ---- helpers

    /** Lets the re-login checks Main starts with reach the server before its data changes. */
    private static void repliesIn() throws InterruptedException {
        // The fixed sleep gives background requests time to reach the server; idle then runs the
        // main-thread callbacks they posted.
        Thread.sleep(500);
        idle();
    }

    private MainActivity mainOfPackage(String packageName) {
        // The package name is stored before buildActivity, so the new Main builds its drawer from
        // it.
        session().setPackageName(packageName);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static JsonObject user(JsonObject db, String name) {
        for (JsonElement user : db.getAsJsonArray("users")) {
            // Returns the first user with that name. If none matches, an AssertionError naming the
            // user fails the test at once.
            if (user.getAsJsonObject().get("userName").getAsString().equals(name)) return user.getAsJsonObject();
        }
        throw new AssertionError(name);
    }

    static String started(Activity activity) {
        // Takes the next started intent off Robolectric's queue; if nothing was started,
        // getComponent is called on null and throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static List<String> drawerNames(MainActivity main) {
        // Names are read from the adapter, not from row views, so rows that are not laid out still
        // count.
        DrawerAdapter adapter = (DrawerAdapter) ((RecyclerView) main.findViewById(R.id.rv_drawer)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItemName(i));
        }
        return names;
    }

    static View row(RecyclerView list, int position) {
        // Nothing lays out views in these tests, so the list is measured and laid out at 600 by
        // 4000 pixels. A row beyond that height has no view holder, and itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View drawerRow(MainActivity main, String name) {
        // Passing the name as the message reports which row was missing.
        assertTrue(name, drawerNames(main).contains(name));
        return row(main.findViewById(R.id.rv_drawer), drawerNames(main).indexOf(name));
    }

    static void tap(MainActivity main, String name) {
        // Resetting first means a later toast check sees only toasts raised by this tap.
        ShadowToast.reset();
        drawerRow(main, name).performClick();
        idle();
    }

    private static int drawerIcon(MainActivity main, String name) {
        // getCreatedFromResId gives the drawable resource the row's icon was set from.
        return shadowOf(((ImageView) drawerRow(main, name).findViewById(R.id.iv_drawer_icon)).getDrawable()).getCreatedFromResId();
    }

    static Fragment shown(MainActivity main) {
        // Idle, then executePendingTransactions, applies fragment commits posted by taps before
        // the lookup; the result is null when the frame is empty.
        idle();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Lets the drawer's slide finish (nothing draws here to run it). */
    private static void settleDrawer(MainActivity main) {
        // Five steps of 300 ms, 1.5 s in all, each followed by computeScroll to move the drawer's
        // scroller forward.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(300, MILLISECONDS);
            main.drawerLayout.computeScroll();
        }
    }

    private static String dialogMessage() {
        return ((TextView) waitForDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Parks a vehicle as the parking screen does (Room refuses the main thread). */
    static void park(Context context) throws Exception {
        // The insert runs on a joined background thread. Parking mode turns on asynchronously
        // after the insert, hence the wait.
        Thread park = new Thread(() -> AppDatabase.getInstance(context).vehicleLocationDao()
                .insert(new VehicleLocation(1001, 18.52, 73.85, "356938035640001")));
        park.start();
        park.join();
        waitUntil(() -> SessionManager.getInstance(context).isParkingMode());
    }

    static int parkedCount(Context context) {
        // COUNT(*) always returns exactly one row. The query goes through the open helper
        // directly, and try-with-resources closes the cursor.
        try (android.database.Cursor cursor = AppDatabase.getInstance(context).getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM vehicle_location")) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes activities and taps that follow see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
