/*
 * Each test logs in as admin against the stub's data, opens the status list through
 * MainActivity.navigateTo with a status argument and the from-dashboard flag, and waits until
 * DashboardTest.waitForStatusList sees the expected number of rows. The first test covers the
 * search filter, the no-match message with its span over the query, pull-to-refresh, and opening a
 * vehicle. The second checks that each row's view shows only its own vehicle's fields.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.SingleVehicleActivity;
import com.taltator.flitrack.vts.models.DashboardDetailItem;
import com.taltator.flitrack.vts.models.LiveTrackingItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle status list (fragments/DashboardDetailFragment) as the dashboards open it in Main. */
public class DashboardDetailTest extends AppTestCase {

    @Test
    public void listsTheStatusVehiclesFiltersRefreshesAndOpensAVehicle() throws Exception {
        MainActivity main = open("RUNNING");
        // RUNNING gives 4 rows, the same number the dashboard's running tile shows for this data.
        DashboardDetailFragment list = DashboardTest.waitForStatusList(main, 4);
        ListView rows = list.getView().findViewById(R.id.lvDashboardDetail);
        // numbers() keeps adapter order, so this checks the order of the rows as well.
        assertEquals("MH12AB1001 MH12AB1002 MH15EF2001 MP09GH3001", numbers(rows));
        // getView with a null convertView inflates a new row, which texts() reads without
        // attaching it to the list.
        String first = texts(rows.getAdapter().getView(0, null, rows));
        assertTrue(first, first.contains("RUNNING · Truck\nFC Road, Pune\n") && first.contains("Speed: 42 km/h")
                && first.contains("Driver: 9876500011"));

        EditText search = list.getView().findViewById(R.id.edSearch);
        TextView noMatch = list.getView().findViewById(R.id.txtNoDataAvalable);
        // Lower-case ef2 matches an upper-case number, so the filter matches any part of the
        // number and ignores case.
        search.setText("ef2");
        // Polled, because the list can change after setText returns.
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("MH15EF2001", numbers(rows));
        search.setText("zz9");
        waitUntil(() -> noMatch.getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals("No match found for zz9", noMatch.getText().toString());
        Spanned shown = (Spanned) noMatch.getText();
        // The first ForegroundColorSpan must cover exactly the query: characters 19 to 22 of "No
        // match found for zz9".
        ForegroundColorSpan red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals("zz9", shown.subSequence(shown.getSpanStart(red), shown.getSpanEnd(red)).toString());

        // Another vehicle starts running on the server; a pull shows it and clears the search. A second pull
        // before the reply still lists each vehicle once.
        DashboardTest.setStatus(server, 1004, "RUNNING");
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // Every call is waited out before counting, so the count sees both replies applied: 4 + 1
        // = 5 rows, where a doubled list would give more.
        waitForReplies();
        waitUntil(() -> rows.getAdapter().getCount() == 5);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, noMatch.getVisibility());

        // Clicks the second row with a null view, so the item-click handler has to work from the
        // position alone.
        rows.performItemClick(null, 1, 1);
        // Read once, because getNextStartedActivity removes the Intent from the shadow's queue.
        Intent vehicle = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleVehicleActivity.class.getName(), vehicle.getComponent().getClassName());
        LiveTrackingItem item = (LiveTrackingItem) vehicle.getSerializableExtra("openTooltipModel");
        DashboardDetailItem row = (DashboardDetailItem) rows.getAdapter().getItem(1);
        assertEquals("MH12AB1002", item.getVehicleNumber());
        // The row keeps coordinates as strings and the extra keeps them as doubles, so they are
        // compared after parsing with zero tolerance. The last check, with 0.1 tolerance, ties the
        // longitude to the stub's data and not just to the row.
        assertEquals(Double.parseDouble(row.getLat()), item.getLat(), 0);
        assertEquals(Double.parseDouble(row.getLon()), item.getLon(), 0);
        assertEquals(73.7868, item.getLon(), 0.1);
    }

    @Test
    public void aRowShowsOnlyItsOwnVehiclesFields() throws Exception {
        // TOTAL lists all 11 vehicles, so indexes 4 and 5 are the fifth and sixth rows in adapter
        // order.
        MainActivity main = open("TOTAL");
        ListView rows = DashboardTest.waitForStatusList(main, 11).getView().findViewById(R.id.lvDashboardDetail);
        String inactive = texts(rows.getAdapter().getView(4, null, rows));
        String silent = texts(rows.getAdapter().getView(5, null, rows));
        assertTrue(inactive.startsWith("MH01CD1005\n") && silent.startsWith("MH01CD1006\n"));
        // One vehicle has ignition and battery data and the other has none, so the second row must
        // show none of those labels.
        assertTrue(inactive, inactive.contains("Ignition: Off") && inactive.contains("Battery: Low"));
        assertFalse(silent, silent.contains("Ignition") || silent.contains("Low") || silent.contains("Internal battery"));
    }

    private MainActivity open(String status) throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        Bundle args = new Bundle();
        args.putString("status", status);
        // Set as the dashboards set it when they open this list.
        args.putBoolean(AppConstants.IS_FROM_DASHBOARD, true);
        main.navigateTo(AppConstants.SCREEN_VEHICLE_STATUS, args, true);
        return main;
    }

    private static String numbers(ListView rows) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            out.append(((DashboardDetailItem) rows.getAdapter().getItem(i)).getVehicleNumber()).append(' ');
        }
        // trim drops the trailing space; an empty list gives "".
        return out.toString().trim();
    }
}
