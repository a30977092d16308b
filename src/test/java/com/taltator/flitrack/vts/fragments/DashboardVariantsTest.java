/*
 * One test run per dashboard fragment class. Each row of variants gives the class name, the
 * space-separated view paths to read, the counts those views must show, and the path of the tile
 * that opens the running list. The run logs in as admin, builds the class by reflection and hosts
 * it in Main. It waits until the digits read from the views match the row, then taps the tile and
 * checks that the status list opens for RUNNING from the dashboard. read and find are
 * package-visible so other tests can reuse them.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each dashboard variant, put in Main's frame_container by a caller, shows the admin's counts from the server in its
 * own count views (total, running, stop, idle, inactive, no data, alerts where it has them) and opens the running list.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DashboardVariantsTest extends AppTestCase {

    /**
     * The "{0}" name labels each run with its variant class name, so a failure names the
     * dashboard.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> variants() {
        // Rows with six counts have no alert view, and DashboardFragment4 has no total view. The
        // Maruti ratios are each count over the total of 11: 4/11 is 36.36%, 3/11 is 27.27%, 2/11
        // is 18.18% and 1/11 is 9.09%.
        return Arrays.asList(new Object[][]{
                {"AditiDashboard", "tvTotal tvRunning tvStop tvIdle tvInactive tvNoData tvAlert", "11 4 3 2 1 1 4", "vgRunning"},
                {"AmbicaDashboard", "tv_total tv_running tv_stop tv_idle tv_inactive tv_no_data tv_alert", "11 4 3 2 1 1 4", "vg_moving"},
                {"DashboardFragment2", "tvTotal tvRunning tvStop tvIdle tvInactive tvNoData", "11 4 3 2 1 1", "vgRunning"},
                {"DashboardFragment3", "txtTotal txtRunning txtStop txtIdle txtInactive txtNodata txtDasAlert", "11 4 3 2 1 1 4", "txtRunning"},
                {"DashboardFragment4", "txtRunning txtStop txtIdle txtInactive txtNodata txtDasAlert", "4 3 2 1 1 4", "circle_menu/0"},
                {"DashboardLayoutFragment", "txtTotal txtRunning txtStop txtIdle txtInactive txtNodata txtDasAlert", "11 4 3 2 1 1 4", "rl_running"},
                {"EasySecureDashboard", "tv_total panel_running/tv_data panel_stop/tv_data panel_idle/tv_data panel_inactive/tv_data "
                        + "panel_no_data/tv_data tv_alert_count", "11 4 3 2 1 1 4", "panel_running"},
                {"IndianDashboard", "tv_total tv_moving tv_ign_off tv_idle tv_in_active tv_no_data", "11 4 3 2 1 1", "vg_moving"},
                // Maruti: each count, then its share of the total.
                {"MarutiDashboard", "tv_all_vehicle_count tv_running_vehicle_count tv_running_vehicle_ratio tv_stop_vehicle_count "
                        + "tv_stop_vehicle_ratio tv_idle_vehicle_count tv_idle_vehicle_ratio tv_inactive_vehicle_count "
                        + "tv_inactive_vehicle_ratio tv_no_data_vehicle_count tv_no_data_vehicle_ratio tv_alert_count",
                        "11 4 36.36% 3 27.27% 2 18.18% 1 9.09% 1 9.09% 4", "panel_running"},
                {"RoutInfoDashboard", "tv_total tv_running tv_stop tv_idle tv_no_data tv_alert", "11 4 3 2 1 4", "vg_running"},
        });
    }

    /**
     * One row of variants: the constructor receives its four strings in column order.
     */
    private final String variant, views, counts, runningTile;

    public DashboardVariantsTest(String variant, String views, String counts, String runningTile) {
        this.variant = variant;
        this.views = views;
        this.counts = counts;
        this.runningTile = runningTile;
    }

    @Test
    public void showsCountsAndOpensTheRunningList() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        // The class must sit in this package and have a public no-argument constructor, or
        // newInstance throws and the run fails.
        Fragment dashboard = (Fragment) Class.forName("com.taltator.flitrack.vts.fragments." + variant).newInstance();
        host(main, dashboard);
        // Polls rather than asserting once, because the counts appear only after the server reply
        // reaches the fragment.
        waitUntil(() -> counts.equals(read(dashboard.getView(), views)));

        find(dashboard.getView(), runningTile).performClick();
        // 4 is the running count that every row expects.
        DashboardDetailFragment list = DashboardTest.waitForStatusList(main, 4);
        assertEquals("RUNNING", list.getArguments().getString("status"));
        assertTrue(list.getArguments().getBoolean(AppConstants.IS_FROM_DASHBOARD));
    }

    static void host(MainActivity main, Fragment fragment) {
        // commitNow and then idle make sure the fragment's view exists and its first work has run
        // before getView is used.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
        idle();
    }

    /** The numbers (or percentages) the named views show, in order. */
    static String read(View root, String names) {
        // Keeps only digits, dots and percent signs from each view, so "Total: 11" reads as "11"
        // and "36.36 %" as "36.36%". Values are joined with spaces and the trailing space is
        // trimmed.
        StringBuilder out = new StringBuilder();
        for (String name : names.split(" ")) {
            String text = ((TextView) find(root, name)).getText().toString();
            out.append(text.replaceAll("[^0-9.%]+", "")).append(' ');
        }
        return out.toString().trim();
    }

    /** A view by id name; "parent/child" looks inside a parent, "parent/2" takes its third child. */
    static View find(View root, String name) {
        // Each segment narrows from the previous view: an all-digit segment is a child index, and
        // any other segment is an id name looked up in the app's package. For
        // "panel_running/tv_data", this finds panel_running first and then its own tv_data.
        for (String part : name.split("/")) {
            root = part.matches("\\d+") ? ((ViewGroup) root).getChildAt(Integer.parseInt(part))
                    : root.findViewById(root.getResources().getIdentifier(part, "id", root.getContext().getPackageName()));
        }
        return root;
    }
}
