/*
 * Shared helpers for the Robolectric report tests. They open a report either from Main's drawer or
 * by starting RoutInfoReportsActivity with a ScreenName extra. They read list rows back as text,
 * tap rows and buttons, cut the network, wait for a request the test server has recorded, and
 * write moments in the user's time zone. Every helper that acts on the screen calls the inherited
 * idle() before returning, so a test can read the result on its next line.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.adapters.DrawerAdapter;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.IntFunction;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the report tests share: the drawer, the shown report, its rows, the requests the server got. */
public abstract class ReportTestCase extends AppTestCase {

    /**
     * One hour in milliseconds (3600 × 1000), so now - 72 * HOUR is three days before a
     * currentTimeMillis value.
     */
    protected static final long HOUR = 3600_000L;

    /** Taps the drawer row with that label. */
    protected static Fragment openDrawer(MainActivity main, String label) {
        // The cast assumes rv_drawer's adapter is a DrawerAdapter; items are matched by label, not
        // by position.
        DrawerAdapter drawer = (DrawerAdapter) ((RecyclerView) main.findViewById(R.id.rv_drawer)).getAdapter();
        for (int i = 0; i < drawer.getItemCount(); i++) {
            if (label.equals(drawer.getItemName(i))) {
                // Goes through Main's own click handler for the index, so the drawer needs no
                // layout; the first row whose name equals the label wins.
                main.onItemClick(i);
                idle();
                return shown(main);
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no drawer item " + label);
        return null;
    }

    /** Logs in and opens the report as its card on the reports home does. */
    protected RoutInfoReportsActivity openReport(String screenName) throws Exception {
        loginToMain("admin", "admin@123");
        // setup() takes the activity through create, start and resume, so its report fragment is
        // already in frame_container when this returns.
        return Robolectric.buildActivity(RoutInfoReportsActivity.class, new Intent().putExtra("ScreenName", screenName)).setup().get();
    }

    /** Shows the report in Main's frame as Main's drawer does. */
    protected static Fragment showInMain(MainActivity main, Fragment report) {
        // commitNow puts the fragment in place before returning and removes what was in the frame;
        // tests also pass an empty Fragment to leave a report.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, report).commitNow();
        idle();
        return report;
    }

    protected static Fragment shown(FragmentActivity activity) {
        // Null when nothing is in frame_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Each row's texts as the list shows them, one row a line. */
    protected static String rows(ListView list) {
        // A null convertView makes the adapter build a fresh view for each row, so rows off screen
        // are read too.
        return rows(list.getAdapter().getCount(), i -> list.getAdapter().getView(i, null, list));
    }

    protected static String rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        return rows(adapter.getItemCount(), i -> {
            // Holders are created and bound by hand, outside any layout, so every position is
            // rendered whether or not it would fit on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            return holder.itemView;
        });
    }

    private static String rows(int count, IntFunction<View> row) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String text = texts(row.apply(i));
            // Drops the last character of texts() and turns the remaining line breaks into spaces,
            // giving one line per row; a row read as "A\nB\n" becomes "A B".
            out.append(text.substring(0, text.length() - 1).replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }

    protected static void tapRow(ListView list, int i) {
        // performItemClick calls the list's item listener and, in a choice mode, toggles the row's
        // checked state, which the filter tests read with isItemChecked.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    /** Taps row i of the list, laid out as on a phone screen. */
    protected static void tapRow(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition only finds attached holders, so the list is laid out at
        // 1080 by 1920 first; a row beyond that height gives null and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static void offline() {
        // With no active network info the shadowed ConnectivityManager reports no connection to
        // the app.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The latest request for the action once one has come. */
    protected Map<String, String> request(String action) {
        // Waits until the server has recorded such a request, then returns the latest one, which
        // may be newer than the one first seen.
        waitUntil(() -> server.lastRequest(action) != null);
        return server.lastRequest(action);
    }

    /** The moment written with the pattern in the user's time zone (admin: Asia/Kolkata). */
    protected static String userTime(String pattern, long millis) {
        // Locale.ENGLISH keeps month names and digits fixed whatever the machine's locale;
        // Asia/Kolkata is UTC+5:30, so 20:00 UTC is written as 01:30 of the next day.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date(millis));
    }
}
