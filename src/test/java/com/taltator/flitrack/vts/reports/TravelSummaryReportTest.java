/*
 * Robolectric tests of the travel summary report opened from Main's drawer. They cover the default
 * and a chosen range, search and the tap into TravelDetail, the refusal of reversed or over-long
 * ranges by both apply buttons, and what the filter panel sends. pick() sets a date button by
 * calling the SlideDatePicker's listener through reflection, and the stoppage test uses it too.
 * Each test logs in as admin through open(), then checks what the test server received and what
 * the list shows.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.slideDatePicker.DateSelectedListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TravelSummaryReportTest extends ReportTestCase {

    private MainActivity main;
    private View view;
    private ListView rows;

    /** Opens the report from the drawer and waits for its first load. */
    private void open() throws Exception {
        main = loginToMain("admin", "admin@123");
        view = openDrawer(main, "Travel Summary").getView();
        rows = view.findViewById(R.id.travelList);
        waitUntil(() -> rows.getAdapter().getCount() > 0);
    }

    /** Opens the picker of the date button (showing the button's time) and picks the moment, as its OK does. */
    static void pick(MainActivity main, View view, int button, long millis) throws Exception {
        click(view, button);
        // The button shows the picker as a fragment tagged SlideDatePicker; its tabs and listener
        // fields are private, hence the reflection.
        SlideDatePicker picker = (SlideDatePicker) main.getSupportFragmentManager().findFragmentByTag("SlideDatePicker");
        Field tabs = SlideDatePicker.class.getDeclaredField("tabs");
        Field listener = SlideDatePicker.class.getDeclaredField("listener");
        tabs.setAccessible(true);
        listener.setAccessible(true);
        // The button reads dd-MM-yyyy, a line break, then HH:mm:ss, so characters 11 to 15 are
        // HH:mm, such as 00:00 for the default from date; the picker's second tab must show that
        // same time.
        assertEquals(((Button) view.findViewById(button)).getText().toString().substring(11, 16),
                ((TextView[]) tabs.get(picker))[1].getText().toString());
        ((DateSelectedListener) listener.get(picker)).onDateSelected(new Date(millis));
        picker.dismiss();
        idle();
    }

    @Test
    public void todayByDefaultThenTheChosenRange() throws Exception {
        open();
        long now = System.currentTimeMillis();
        Map<String, String> sent = request("getTravelSummary");
        assertEquals(userTime("dd-MM-yyyy", now) + " 00:00:00", sent.get("fromDate"));
        // The button shows the same moment with the date and the time on separate lines.
        assertEquals(userTime("dd-MM-yyyy", now) + "\n00:00:00", ((Button) view.findViewById(R.id.btnFromDate)).getText().toString());

        // Three days back: MH12AB1002 drove 54.0 km (3-1 h ago) and 60.5 km (30-28 h ago).
        pick(main, view, R.id.btnFromDate, now - 72 * HOUR);
        click(view, R.id.btnApply);
        waitUntil(() -> server.lastRequest("getTravelSummary") != sent && rows.getAdapter().getCount() > 0);
        // 114.5 km is the sum 54.0 + 60.5 of the two trips inside the range.
        assertTrue(rows(rows).contains("MH12AB1002 Sharma Logistics · Truck Distance: 114.5 km"));
        assertFalse(rows(rows).contains("MP09GH3002"));

        TextView search = view.findViewById(R.id.edSearch);
        search.setText("zz");
        // A search that matches nothing shows the empty-state text naming the query.
        assertEquals("No match found for zz", ((TextView) view.findViewById(R.id.txtNoDataAvalable)).getText().toString());
        // The search ignores case: ab1002 finds MH12AB1002 and nothing else.
        search.setText("ab1002");
        assertEquals(1, rows.getAdapter().getCount());
        tapRow(rows, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TravelDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("vehicleId", 0));
        assertEquals("MH12AB1002", detail.getStringExtra("vehicleNumber"));
        assertEquals(userTime("dd-MM-yyyy HH:mm", now - 72 * HOUR) + ":00", detail.getStringExtra(AppConstants.FROM_DATE));
        assertEquals(request("getTravelSummary").get("toDate"), detail.getStringExtra(AppConstants.TO_DATE));
        assertEquals("km", detail.getStringExtra(AppConstants.SPEED_UNIT));
    }

    @Test
    public void reversedOrLongRangeRefusedByBothApplyButtons() throws Exception {
        open();
        long now = System.currentTimeMillis();
        int shown = rows.getAdapter().getCount();
        // In the first case "to" is an hour before "from"; the second spans 8 days and an hour,
        // 193 h against a 168 h limit.
        Object[][] cases = {{now - HOUR, now - 2 * HOUR, "The to date must be later than the from date"},
                {now - 8 * 24 * HOUR - HOUR, now, "The date range cannot be more than seven days"}};
        for (Object[] range : cases) {
            pick(main, view, R.id.btnFromDate, (long) range[0]);
            pick(main, view, R.id.btnToDate, (long) range[1]);
            for (int button : new int[]{R.id.btnApply, R.id.btnFilterApply}) {
                // Cleared before each click so the latest toast comes from this click alone.
                ShadowToast.reset();
                click(view, button);
                assertEquals(range[2], ShadowToast.getTextOfLatestToast());
                // The list keeps its old rows, so no reload was made.
                assertEquals(shown, rows.getAdapter().getCount());
            }
        }
    }

    @Test
    public void filterPanelSendsWhatIsTicked() throws Exception {
        open();
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        ListView companies = view.findViewById(R.id.lvCompany);
        ListView branches = view.findViewById(R.id.lv_branch);
        ListView groups = view.findViewById(R.id.lvGroup);
        waitUntil(() -> companies.getAdapter() != null);
        // Row 0 is All, then the three companies; the filter tests pick companies by these
        // positions.
        assertEquals("All\nSharma Logistics\nCity Cabs\nGreen Agro\n", rows(companies));

        // No company: branches and groups ask for one and open the company list.
        for (int button : new int[]{R.id.btn_branch, R.id.btnGroup}) {
            ShadowToast.reset();
            click(view, button);
            assertEquals("Please select a company", ShadowToast.getTextOfLatestToast());
            // Without a company, each button toasts, keeps the company list shown and the branch
            // list hidden.
            assertEquals(View.VISIBLE, companies.getVisibility());
            assertEquals(View.GONE, branches.getVisibility());
        }

        // Two companies with a branch named Pune each: they stay apart and the one ticked stays so.
        tapRow(companies, 1);
        tapRow(companies, 3);
        click(view, R.id.btn_branch);
        waitUntil(() -> branches.getVisibility() == View.VISIBLE);
        // The branches of both companies follow All; the second Pune is told apart by its trailing
        // space.
        assertEquals("All\nPune\nMumbai\nIndore\nPune \n", rows(branches));
        tapRow(branches, 4);
        // Closing and reopening the branch list keeps the tick on row 4 and does not spread it to
        // the other Pune.
        click(view, R.id.btn_branch);
        click(view, R.id.btn_branch);
        waitUntil(() -> branches.getVisibility() == View.VISIBLE);
        assertFalse(branches.isItemChecked(1));
        assertTrue(branches.isItemChecked(4));
        ShadowToast.reset();
        click(view, R.id.btnGroup);
        // waitForToast is used because this toast comes only after the group request returns.
        assertEquals("No group available", waitForToast());

        // Another company: its groups, and the old branch is not sent.
        click(view, R.id.btnCompany);
        tapRow(companies, 1);
        tapRow(companies, 3);
        tapRow(companies, 2);
        click(view, R.id.btnGroup);
        waitUntil(() -> groups.getVisibility() == View.VISIBLE);
        assertEquals("All\nSedans\n", rows(groups));
        tapRow(groups, 1);
        Map<String, String> before = request("getTravelSummary");
        click(view, R.id.btnFilterApply);
        waitUntil(() -> server.lastRequest("getTravelSummary") != before);
        Map<String, String> sent = request("getTravelSummary");
        assertEquals("2", sent.get("companyIds"));
        assertNull(sent.get("branchIds"));
        // The ticked Sedans group is sent as 201, and the branch of the dropped companies is not
        // sent.
        assertEquals("201", sent.get("groupIds"));
        waitUntil(() -> rows.getAdapter().getCount() > 0);
        // Every row must be an MH15EF vehicle; the + needs at least one line, so an empty list
        // fails.
        assertTrue(rows(rows).matches("(MH15EF.*\n)+"));
    }
}
