/*
 * Robolectric tests of three vehicle pickers: daily travel opened from Main's drawer, and playback
 * and vehicle info started through RoutInfoReportsActivity with a ScreenName extra. Each test
 * waits for the full list of 11, narrows it with the search box, then checks the activity a tap
 * starts or, for vehicle info, that a refresh brings the list back.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.PlayBackActivity;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily travel, playback and vehicle info: the user's 11 vehicles, searched, and a tap opens the vehicle. */
public class VehiclePickersTest extends ReportTestCase {

    @Test
    public void dailyTravelListsSearchesAndOpensTheVehicle() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        View view = openDrawer(main, "Daily Travel Detail").getView();
        ListView list = view.findViewById(R.id.lvDashboardDetail);
        // Waits for all 11 vehicles, not just the first rows.
        waitUntil(() -> list.getAdapter().getCount() == 11);
        assertTrue(rows(list).startsWith("MH12AB1001 Truck\n"));
        TextView search = view.findViewById(R.id.edSearch);
        search.setText("mp09");
        // mp09 matches two vehicles regardless of case; row 1 is MP09GH3002, id 3002.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        tapRow(list, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyTravelDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(3002, detail.getIntExtra("vehicleId", 0));
        assertEquals("MP09GH3002", detail.getStringExtra("vehicleNo"));
    }

    @Test
    public void playbackOpensTheVehicleWithItsSpeedUnit() throws Exception {
        // Logs in, then starts RoutInfoReportsActivity with ScreenName playback.
        RoutInfoReportsActivity activity = openReport("playback");
        View view = shown(activity).getView();
        ListView list = view.findViewById(R.id.lvDashboardDetail);
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // Two pulls, the second before the first reply: each vehicle is listed once.
        ((SwipeRefreshLayout.OnRefreshListener) shown(activity)).onRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) shown(activity)).onRefresh();
        waitForReplies();
        // After both replies the count must be back at 11.
        waitUntil(() -> list.getAdapter().getCount() == 11);
        ((TextView) view.findViewById(R.id.edSearch)).setText("cd100");
        // cd100 leaves three rows: row 0 is id 1004, a Car, and row 2 is MH01CD1006.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        tapRow(list, 0);
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(1004, playback.getIntExtra("vehicleId", 0));
        assertEquals("Car", playback.getStringExtra("vehicletype"));
        // Playback gets the speed unit km/h, where the travel detail gets km.
        assertEquals("km/h", playback.getStringExtra(AppConstants.SPEED_UNIT));
        // MH01CD1006 sends no data: nothing to play back.
        tapRow(list, 2);
        // Only the toast is checked here; no started activity is read.
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());

        // Left before a reload fails: nothing is shown on the gone screen.
        server.stop();
        ((SwipeRefreshLayout.OnRefreshListener) shown(activity)).onRefresh();
        // Does what showInMain does, on this activity, so the playback list is gone before the
        // failed reply arrives.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Fragment()).commitNow();
        waitForReplies();
    }

    @Test
    public void vehicleInfoListsSearchesAndRefreshes() throws Exception {
        RoutInfoReportsActivity activity = openReport("vehicleInfo");
        // The cast fails if the vehicleInfo screen shows another fragment type.
        VehicleServiceInfo fragment = (VehicleServiceInfo) shown(activity);
        RecyclerView list = fragment.getView().findViewById(R.id.rv_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        TextView search = fragment.getView().findViewById(R.id.edSearch);
        search.setText("ef");
        // ef keeps the three MH15EF cars; rows() binds every holder itself.
        assertEquals("MH15EF2001 Car\nMH15EF2002 Car\nMH15EF2003 Car\n", rows(list));
        fragment.onRefresh();
        // The refresh sends mode Reset; after it the full 11 come back and the search box is
        // empty.
        waitUntil(() -> "Reset".equals(server.lastRequest("getVehicleList").get("mode")));
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("", search.getText().toString());
    }
}
