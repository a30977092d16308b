/*
 * Every test logs in through AppTestCase and then shows a dashboard in MainActivity, either Main's
 * start screen or a fragment put in place by the host helper. It polls the dashboard's views until
 * the stub's counts appear. Between loads the stub's data is changed with server.edit or
 * setStatus, and server.stop() makes loads fail. The static helpers shown, setStatus,
 * waitForStatusList and backArrow are also used by DashboardDetailTest.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonArray;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.reports.AlertReport;

import org.achartengine.model.CategorySeries;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Locale;

import static com.taltator.flitrack.vts.fragments.DashboardVariantsTest.find;
import static com.taltator.flitrack.vts.fragments.DashboardVariantsTest.host;
import static com.taltator.flitrack.vts.fragments.DashboardVariantsTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard Main shows (admin's start-up screen), its tiles and rights, and the rules of the variants: the DF3
 * alert check, the pies and RoutInfo's no-data card, shares on an empty fleet, views made while offline.
 */
public class DashboardTest extends AppTestCase {

    /**
     * Set by each test; leaveBeforeTheReply reads it.
     */
    private MainActivity main;

    @Test
    public void dashboardShowsServerCountsRefreshesAndOpensStatusLists() throws Exception {
        main = loginToMain("admin", "admin@123");
        Fragment dashboard = shown(main);
        assertTrue(dashboard instanceof DashboardFragment);
        // counts() reads total, running, stop, idle, inactive, no data and alerts in that order;
        // the stub's fleet gives 11 = 4 + 3 + 2 + 1 + 1 vehicles and 4 alerts.
        waitUntil(() -> counts(main).equals("11 4 3 2 1 1 4"));

        // The server's data changes; a pull reloads the counts.
        setStatus(server, 1004, "RUNNING");
        ((SwipeRefreshLayout.OnRefreshListener) dashboard).onRefresh();
        // Vehicle 1004 was idle, so the counts show running going from 4 to 5 and idle from 2 to
        // 1, with the total unchanged.
        waitUntil(() -> counts(main).equals("11 5 3 1 1 1 4"));

        // The running tile opens the list for RUNNING, which now has 5 rows.
        main.findViewById(R.id.txtRunning).performClick();
        DashboardDetailFragment list = waitForStatusList(main, 5);
        assertEquals("RUNNING", list.getArguments().getString("status"));
        // backArrow returns the toolbar's navigation button; clicking it leaves the list, and the
        // dashboard shows the same counts again.
        backArrow(main).performClick();
        idle();
        assertTrue(shown(main) instanceof DashboardFragment);
        waitUntil(() -> counts(main).equals("11 5 3 1 1 1 4"));

        // Clears activities started earlier, so the next check sees only what the alert tap
        // starts.
        drainStartedActivities(main);
        main.findViewById(R.id.imgAlert).performClick();
        assertEquals(AlertReport.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zeroCountsSayThereIsNoneAndTilesNeedTheirRights() throws Exception {
        // This user's fleet is smaller: 3 vehicles, with 0 inactive and 0 no data.
        main = loginToMain("viewer", "viewer@123");
        // Confirms, before the taps below are checked, that login left 1212 out of screenInfo for
        // this user.
        assertFalse(AppConstants.screenInfo.contains("1212"));
        DashboardFragment dashboard = new DashboardFragment();
        // Hosted explicitly rather than relying on Main's start screen for this user.
        host(main, dashboard);
        waitUntil(() -> counts(main).equals("3 1 1 1 0 0 1"));
        drainStartedActivities(main);

        // Inactive is 0, so the tap keeps the dashboard on screen and shows "No data available"
        // instead of an empty list.
        main.findViewById(R.id.txtInactive).performClick();
        assertSame(dashboard, shown(main));
        assertTrue(texts(main.getWindow().getDecorView()).contains("No data available"));
        main.findViewById(R.id.imgAlert).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once 1243 is removed, a tile with a nonzero count (running, 1 vehicle) also stays on the
        // dashboard, which shows that the right blocks it, not a zero count.
        AppConstants.screenInfo.remove("1243");
        DashboardFragment withoutList = new DashboardFragment();
        host(main, withoutList);
        waitUntil(() -> counts(main).equals("3 1 1 1 0 0 1"));
        main.findViewById(R.id.txtRunning).performClick();
        assertSame(withoutList, shown(main));
        // The variants' status tiles and circle menu need the same right.
        DashboardFragment3 tiles = new DashboardFragment3();
        host(main, tiles);
        waitUntil(() -> read(tiles.getView(), "txtRunning").equals("1"));
        find(tiles.getView(), "view_running").performClick();
        assertSame(tiles, shown(main));
        DashboardFragment4 circle = new DashboardFragment4();
        host(main, circle);
        waitUntil(() -> read(circle.getView(), "txtRunning").equals("1"));
        find(circle.getView(), "circle_menu/0").performClick();
        assertSame(circle, shown(main));
    }

    @Test
    public void aFailedLoadHidesTheProgressAndALeftDashboardIgnoresItsReply() throws Exception {
        main = loginToMain("admin", "admin@123");
        // Main's own dashboard calls finish first, so the wait inside leaveBeforeTheReply covers
        // only the new request.
        waitForReplies();
        leaveBeforeTheReply(new EasySecureDashboard());

        // With the server down every load fails, and each dashboard must then hide its progress
        // view.
        server.stop();
        Fragment[] dashboards = {new AditiDashboard(), new DashboardFragment2(), new IndianDashboard()};
        // Progress view ids matched by index to dashboards; the two arrays must stay in step.
        String[] progress = {"pbDashboard", "pbDashboard", "progress_bar"};
        for (int i = 0; i < dashboards.length; i++) {
            host(main, dashboards[i]);
            waitForReplies();
            // The id is the assertion message, so a failure names the progress view that stayed
            // visible.
            assertEquals(progress[i], View.INVISIBLE, find(dashboards[i].getView(), progress[i]).getVisibility());
        }
        // These dashboards are left before their failed reply arrives; the test passes only if
        // handling that reply without a view throws nothing.
        for (Fragment left : new Fragment[]{new IndianDashboard(), new DashboardFragment(), new DashboardFragment2(),
                new DashboardFragment4(), new MarutiDashboard(), new RoutInfoDashboard()}) {
            leaveBeforeTheReply(left);
        }
    }

    /** Opens the dashboard and replaces it before its request is answered. */
    private void leaveBeforeTheReply(Fragment dashboard) {
        // commitNow applies each replace at once, so the dashboard creates its view and is removed
        // straight away.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, dashboard).commitNow();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Fragment()).commitNow();
        // The reply, success or failure, reaches a fragment that is no longer shown; an exception
        // in its handler would come out of the looper here.
        waitForReplies();
    }

    @Test
    public void df3WithNoAlertsDoesNotOpenTheAlertReport() throws Exception {
        // Empties every vehicle's alerts array, so the alert count is 0.
        server.edit(db -> db.getAsJsonArray("vehicles").forEach(v -> v.getAsJsonObject().add("alerts", new JsonArray())));
        main = loginToMain("admin", "admin@123");
        DashboardFragment3 dashboard = new DashboardFragment3();
        host(main, dashboard);
        // read returns the named views' texts joined by spaces, e.g. a total of 11 and 0 alerts
        // give "11 0".
        waitUntil(() -> read(dashboard.getView(), "txtTotal txtDasAlert").equals("11 0"));
        drainStartedActivities(main);
        // With 0 alerts, the tap must start no activity and show the no-data message instead.
        find(dashboard.getView(), "view_alert").performClick();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(texts(main.getWindow().getDecorView()).contains("No data available"));
    }

    @Test
    public void piesDrawTheCountsAndTheNoDataCardListsItsVehicles() throws Exception {
        main = loginToMain("admin", "admin@123");
        IndianDashboard indian = new IndianDashboard();
        host(main, indian);
        waitUntil(() -> read(indian.getView(), "tv_total").equals("11"));
        // The chart container's first child holds the series in a private dataset field, which is
        // read by reflection.
        Field dataset = ((ViewGroup) find(indian.getView(), "chart")).getChildAt(0).getClass().getDeclaredField("dataset");
        dataset.setAccessible(true);
        CategorySeries series = (CategorySeries) dataset.get(((ViewGroup) find(indian.getView(), "chart")).getChildAt(0));
        StringBuilder shares = new StringBuilder();
        for (int i = 0; i < series.getItemCount(); i++) shares.append(String.format(Locale.US, "%.3f ", series.getValue(i)));
        // Each value is a share of 11 vehicles: 4/11 = 0.364, 3/11 = 0.273, 2/11 = 0.182, and 1/11
        // = 0.091 twice.
        assertEquals("0.364 0.273 0.182 0.091 0.091", shares.toString().trim());

        RoutInfoDashboard routInfo = new RoutInfoDashboard();
        host(main, routInfo);
        // Four slices as percentages of 11: 4, 3, 2 and 2 vehicles give 36.36, 27.27, 18.18 and
        // 18.18.
        waitUntil(() -> slices(routInfo).equals("36.36 27.27 18.18 18.18"));
        // The no-data card opens the list for NODATA, which holds the one vehicle that has no
        // data.
        find(routInfo.getView(), "vg_no_data").performClick();
        DashboardDetailFragment list = waitForStatusList(main, 1);
        assertEquals("NODATA", list.getArguments().getString("status"));
        assertTrue(texts(list.getView()).contains("MH01CD1006"));
    }

    @Test
    public void anEmptyFleetGivesZeroSharesAndSlicesNotNaN() throws Exception {
        main = loginToMain("admin", "admin@123");
        MarutiDashboard maruti = new MarutiDashboard();
        host(main, maruti);
        String ratios = "tv_running_vehicle_ratio tv_stop_vehicle_ratio tv_idle_vehicle_ratio tv_inactive_vehicle_ratio tv_no_data_vehicle_ratio";
        // Each ratio is count/11 as a percentage with two decimals, e.g. 4/11 gives 36.36%.
        waitUntil(() -> read(maruti.getView(), ratios).equals("36.36% 27.27% 18.18% 9.09% 9.09%"));

        // An empty vehicles array makes the total 0, and the ratios must then read 0% instead of
        // NaN from dividing by zero.
        server.edit(db -> db.add("vehicles", new JsonArray()));
        ((SwipeRefreshLayout.OnRefreshListener) maruti).onRefresh();
        waitUntil(() -> read(maruti.getView(), "tv_all_vehicle_count").equals("0"));
        assertEquals("0% 0% 0% 0% 0%", read(maruti.getView(), ratios));

        RoutInfoDashboard routInfo = new RoutInfoDashboard();
        host(main, routInfo);
        // Polled on the chart's data, which is empty until the reply arrives; an empty fleet must
        // still give four slices of 0.00.
        waitUntil(() -> ((PieChart) find(routInfo.getView(), "pie_chart")).getData() != null);
        assertEquals("0.00 0.00 0.00 0.00", slices(routInfo));
        assertEquals("0", read(routInfo.getView(), "tv_total"));
    }

    @Test
    public void dashboardsCreatedOfflineShowTheCountsOnceOnline() throws Exception {
        main = loginToMain("admin", "admin@123");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after each dashboard is created
        // offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Total view ids matched by index to dashboards.
        String[] totals = {"tv_total", "tv_total", "txtTotal"};
        Fragment[] dashboards = {new IndianDashboard(), new AmbicaDashboard(), new DashboardLayoutFragment()};
        for (int i = 0; i < dashboards.length; i++) {
            Fragment dashboard = dashboards[i];
            String total = totals[i];
            // Hosting while no network is active makes the dashboard's creation happen offline;
            // the network comes back right after.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            host(main, dashboard);
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Lowering the maximum state to STARTED and raising it to RESUMED pauses and resumes
            // the fragment, and at that point it must load, now that it is online.
            main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(dashboard, Lifecycle.State.STARTED).commitNow();
            main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(dashboard, Lifecycle.State.RESUMED).commitNow();
            waitUntil(() -> read(dashboard.getView(), total).equals("11"));
        }
    }

    private static String slices(RoutInfoDashboard routInfo) {
        PieData data = ((PieChart) find(routInfo.getView(), "pie_chart")).getData();
        StringBuilder out = new StringBuilder();
        // getData is empty until the first reply, which gives "".
        if (data != null) {
            for (PieEntry entry : data.getDataSet().getEntries()) out.append(String.format(Locale.US, "%.2f ", entry.getValue()));
        }
        return out.toString().trim();
    }

    private static void drainStartedActivities(MainActivity main) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Idles between polls, so queued work that starts yet another activity is drained too.
            idle();
        }
    }

    static Fragment shown(MainActivity main) {
        // Idles first, so pending fragment transactions and callbacks are applied before the
        // lookup.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String counts(MainActivity main) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.txtTotal, R.id.txtRunning, R.id.txtStop, R.id.txtIdle, R.id.txtInactive, R.id.txtNodata, R.id.txtDasAlert}) {
            // Only the digits in each text are kept; a text with no digits adds an empty entry.
            out.append(((TextView) main.findViewById(id)).getText().toString().replaceAll("\\D+", "")).append(' ');
        }
        return out.toString().trim();
    }

    static void setStatus(stubserver.StubServer server, int vehicleId, String status) {
        server.edit(db -> db.getAsJsonArray("vehicles").forEach(v -> {
            // Changes the stub's data in place; the app sees the change on its next load.
            if (v.getAsJsonObject().get("id").getAsInt() == vehicleId) v.getAsJsonObject().addProperty("status", status);
        }));
    }

    static DashboardDetailFragment waitForStatusList(MainActivity main, int rows) {
        // Both parts are needed: the rows arrive after the list fragment is shown, so a fragment
        // check alone would pass too early.
        waitUntil(() -> shown(main) instanceof DashboardDetailFragment
                && ((ListView) shown(main).getView().findViewById(R.id.lvDashboardDetail)).getAdapter().getCount() == rows);
        return (DashboardDetailFragment) shown(main);
    }

    static View backArrow(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Returns the toolbar's first ImageButton child; with none, the AssertionError fails
            // the test.
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }
}
