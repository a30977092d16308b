/*
 * Robolectric tests of the stoppage summary report opened from Main's drawer. They cover its
 * default range and repeated pulls, a chosen three-day range with search and the tap into
 * StopDetail, the filter panel dropping ticks when branches or companies change, and an offline
 * open. open() logs in as admin, opens the report and waits for its first rows. Later steps check
 * the maps the test server recorded and the texts the list shows.
 */
package com.taltator.flitrack.vts.reports;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoppageSummaryReportTest extends ReportTestCase {

    private MainActivity main;
    private View view;
    private ListView rows;

    /**
     * Waiting for the first rows means every test starts after the report's initial reply.
     */
    private void open() throws Exception {
        main = loginToMain("admin", "admin@123");
        view = openDrawer(main, "Stoppage Summary").getView();
        rows = view.findViewById(R.id.lv_Stopreportlist);
        waitUntil(() -> rows.getAdapter().getCount() > 0);
    }

    @Test
    public void todayByDefaultThenTheChosenRange() throws Exception {
        open();
        long now = System.currentTimeMillis();
        Map<String, String> sent = request("getStopPageSummary");
        // The default range starts at midnight today in the user's time zone, written with
        // seconds.
        assertEquals(userTime("dd-MM-yyyy", now) + " 00:00:00", sent.get("fromDate"));
        assertEquals("Open", sent.get("filter"));
        // A second pull before the first reply: each vehicle is listed once.
        int vehicles = rows.getAdapter().getCount();
        ((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
        waitForReplies();
        // Waits for every reply first, then for the count seen before the two pulls; appended
        // duplicates would raise it.
        waitUntil(() -> rows.getAdapter().getCount() == vehicles);

        // Three days back: MH12AB1001 stopped 4-1.5 h and 28-26 h ago (its 47.5-47 h halt was idling).
        TravelSummaryReportTest.pick(main, view, R.id.btnFromDate, now - 72 * HOUR);
        click(view, R.id.btnApply);
        // lastRequest gives a new map per request, so an identity check against sent tells that a
        // new request has come.
        waitUntil(() -> server.lastRequest("getStopPageSummary") != sent && rows.getAdapter().getCount() > 0);
        ((TextView) view.findViewById(R.id.edSearch)).setText("AB1001");
        String row = rows(rows);
        // Stop time 04:30 is (4 − 1.5) + (28 − 26) = 2.5 + 2 h from those two stops; the idling
        // halt adds neither time nor a stop.
        assertTrue(row, row.startsWith("MH12AB1001 Sharma Logistics · Truck") && row.contains("Stop time: 04:30") && row.contains("Stops: 2"));

        tapRow(rows, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StopDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("vehicleId", 0));
        // The detail gets the picked moment to the minute with :00 seconds, and the same toDate
        // the list was asked with.
        assertEquals(userTime("dd-MM-yyyy HH:mm", now - 72 * HOUR) + ":00", detail.getStringExtra(AppConstants.FROM_DATE));
        assertEquals(request("getStopPageSummary").get("toDate"), detail.getStringExtra(AppConstants.TO_DATE));

        // Left before a reload fails: nothing is shown on the gone screen.
        server.stop();
        ((SwipeRefreshLayout.OnRefreshListener) shown(main)).onRefresh();
        // No assertion follows; handling the failed reply after the report is replaced must not
        // throw.
        showInMain(main, new Fragment());
        waitForReplies();
    }

    @Test
    public void branchChangeDropsTheTickedGroups() throws Exception {
        open();
        // Opens the filter panel through the activity's options menu.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        ListView companies = view.findViewById(R.id.lvCompany);
        ListView branches = view.findViewById(R.id.lv_branch);
        ListView groups = view.findViewById(R.id.lvGroup);
        waitUntil(() -> companies.getAdapter() != null);
        // Row 1 is the first company; its id 1 is what companyIds carries later.
        tapRow(companies, 1);
        click(view, R.id.btnGroup);
        waitUntil(() -> groups.getVisibility() == View.VISIBLE);
        assertEquals("All\nHeavy Trucks\nLight Vehicles\n", rows(groups));
        // Ticks Heavy Trucks, a tick the branch change below must drop.
        tapRow(groups, 1);

        click(view, R.id.btn_branch);
        waitUntil(() -> branches.getVisibility() == View.VISIBLE);
        // Row 0 is All; ticking it sends id 0 together with every branch id, here 0,11,12.
        tapRow(branches, 0);
        // The groups are those of the new branches, none ticked, as none is sent.
        click(view, R.id.btnGroup);
        waitUntil(() -> groups.getVisibility() == View.VISIBLE);
        assertFalse(groups.isItemChecked(1));

        Map<String, String> before = request("getStopPageSummary");
        click(view, R.id.btnFilterApply);
        waitUntil(() -> server.lastRequest("getStopPageSummary") != before);
        Map<String, String> sent = request("getStopPageSummary");
        assertEquals("1", sent.get("companyIds"));
        assertEquals("0,11,12", sent.get("branchIds"));
        // No group is ticked, so the request has no groupIds key at all.
        assertNull(sent.get("groupIds"));

        // Another company added: its branch list comes back with none of the old branches ticked.
        waitForReplies();
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        waitForReplies();
        // Adds row 3's company; the branch list then has five rows, and the branch ticked earlier
        // through All comes back unticked.
        tapRow(companies, 3);
        click(view, R.id.btn_branch);
        waitUntil(() -> branches.getVisibility() == View.VISIBLE && branches.getAdapter().getCount() == 5);
        assertFalse(branches.isItemChecked(1));
    }

    @Test
    public void offlineOpenLeavesNoLoadingDialog() throws Exception {
        main = loginToMain("admin", "admin@123");
        // The dashboard's reply, coming after it is replaced, would toast over the report's message.
        waitForReplies();
        // Cut after the dashboard's replies and before the report is shown, so the report's first
        // load meets no network.
        offline();
        showInMain(main, new StoppageSummaryReport());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Every dialog ever shown must be closed again; if none was shown the loop checks nothing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
