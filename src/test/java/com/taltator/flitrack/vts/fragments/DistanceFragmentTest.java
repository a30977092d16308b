/*
 * Covers the distance summary screen. After admin login it opens DistanceSummary and checks that
 * the getStopPageSummary request starts at today's midnight with report type KMSummary. It then
 * waits for rows and filters with the screen's SearchView: one match must show a distance prorated
 * to the part of the trip since midnight. A query with no match must empty the list and show the
 * no-match text.
 */
package com.taltator.flitrack.vts.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.main.DistanceSummary;
import com.taltator.flitrack.vts.reports.ReportTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class DistanceFragmentTest extends ReportTestCase {

    /**
     * Depth-first walk of the view tree that returns the first SearchView found, or null if the
     * tree has none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void todaysDistancePerVehicleWithSearch() throws Exception {
        loginToMain("admin", "admin@123");
        DistanceSummary activity = Robolectric.buildActivity(DistanceSummary.class).setup().get();
        Map<String, String> sent = request("getStopPageSummary");
        long now = System.currentTimeMillis();
        assertEquals(userTime("dd-MM-yyyy", now) + " 00:00:00", sent.get("fromDate"));
        assertEquals("KMSummary", sent.get("reportType"));
        RecyclerView list = shown(activity).getView().findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);

        // MH01CD1004 drove 8.1 km from 0.9 h to 0.2 h ago: the part since midnight counts.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // Milliseconds of the trip inside the report window: from the later of the trip start (0.9
        // h ago) and midnight, up to the trip end (0.2 h ago). At 00:30 the start is midnight and
        // the end is 00:18, so 0.3 h count, giving 8.1 × 0.3 / 0.7 ≈ 3.47, shown as "3.5".
        long inRange = now - (long) (0.2 * HOUR) - Math.max(now - (long) (0.9 * HOUR), format.parse(sent.get("fromDate")).getTime());
        // The 0.7 h divisor is the whole trip length. Before 00:12 the trip ends before midnight,
        // so inRange is negative and is clamped to 0. Locale.US keeps a dot as the decimal mark.
        String km = String.format(Locale.US, "%.1f", 8.1 * Math.max(0, inRange) / (0.7 * HOUR));
        SearchView search = searchView(activity.getWindow().getDecorView());
        // The lower-case query still matches MH01CD1004, so the filter must ignore case. Passing
        // false sets the text without submitting it.
        search.setQuery("cd1004", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("MH01CD1004 Car Distance: " + km + " km\n", rows(list));
        search.setQuery("cd1004x", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        TextView noData = shown(activity).getView().findViewById(R.id.tv_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("No match found for cd1004x", noData.getText().toString());
    }
}
