/*
 * Covers the Reports home card grid. As admin, every card is visible, and tapping each one starts
 * its report activity with the expected ScreenName extra, or none. Opening the stoppage entry
 * directly shows StoppageSummaryReport. As viewer, user rights hide four cards, and offline a tap
 * shows a toast and starts nothing.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Intent;
import android.view.View;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.main.DistanceSummary;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.reports.AlertReport;
import com.taltator.flitrack.vts.reports.ReportTestCase;
import com.taltator.flitrack.vts.reports.StoppageSummaryReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReportsHomeTest extends ReportTestCase {

    /**
     * The order of these cards is the index shared with the opens and visible arrays below.
     */
    private static final int[] CARDS = {R.id.cv_distance_summary, R.id.cv_stoppage_summary, R.id.cv_vehicle_info,
            R.id.cv_driver_info, R.id.cv_alert_report, R.id.cv_playback_report};

    @Test
    public void cardsOpenTheirReports() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        // This build's drawer (buildBaseMenuItems) has no "Reports" row; Main shows ReportsHome as its Reports row does.
        View home = showInMain(main, new ReportsHome()).getView();
        // Per card: the activity class it must start and its ScreenName extra, where null means
        // the intent carries none.
        Object[][] opens = {{DistanceSummary.class, null}, {RoutInfoReportsActivity.class, "stoppageSummary"}, {RoutInfoReportsActivity.class, "vehicleInfo"},
                {RoutInfoReportsActivity.class, "driverInfo"}, {AlertReport.class, null}, {RoutInfoReportsActivity.class, "playback"}};
        for (int i = 0; i < CARDS.length; i++) {
            assertEquals(View.VISIBLE, home.findViewById(CARDS[i]).getVisibility());
            click(home, CARDS[i]);
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent for its own card.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) opens[i][0]).getName(), intent.getComponent().getClassName());
            assertEquals(opens[i][1], intent.getStringExtra("ScreenName"));
        }
        // The stoppage card's report (the other reports' tests open theirs as their cards do).
        Intent stoppage = new Intent().putExtra("ScreenName", "stoppageSummary");
        // Building the activity with the same extra the stoppage card sends must put
        // StoppageSummaryReport on screen.
        assertEquals(StoppageSummaryReport.class, shown(Robolectric.buildActivity(RoutInfoReportsActivity.class, stoppage).setup().get()).getClass());
    }

    @Test
    public void rightsHideCardsAndOfflineOpensNothing() throws Exception {
        MainActivity main = loginToMain("viewer", "viewer@123");
        View home = showInMain(main, new ReportsHome()).getView();
        // The viewer keeps only the vehicle info and driver info cards.
        int[] visible = {View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < CARDS.length; i++) {
            assertEquals(visible[i], home.findViewById(CARDS[i]).getVisibility());
        }
        offline();
        click(home, R.id.cv_driver_info);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The offline tap must start no activity at all, not just show the toast.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
