/*
 * Hosts a DistanceFragment inside a FrameLayout and asks it for today's distance summary up to the
 * current minute. On a first start onCreate creates the fragment and commits it. After re-creation
 * it looks up the instance the fragment manager restored, so distanceFragment always points at the
 * fragment on screen. onPostCreate then formats the time range and calls loadSummary.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.fragments.DistanceFragment;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows DistanceFragment under the action bar (its search sits there) and loads the distance
 * summary of today so far.
 */
public class DistanceSummary extends BaseActivity {

    private DistanceFragment distanceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.DISTANCE_SUMMARY);
        FrameLayout container = new FrameLayout(this);
        // The id is needed both for replace and, after re-creation, for findFragmentById.
        container.setId(R.id.frame_container);
        setContentView(container);
        if (savedInstanceState == null) {
            distanceFragment = DistanceFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, distanceFragment).commit();
        } else {
            distanceFragment = (DistanceFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        }
    }

    /**
     * Runs after onStart, when the fragment's views exist. The range is today 00:00 to now, with
     * seconds zeroed, in the dd-MM-yyyy HH:mm:ss format the reports send.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Calendar fromCalendar = AppUtils.getCalendar(this);
        Calendar toCalendar = AppUtils.getCalendar(this);
        // Example: at 14:37:52 the range is 00:00:00 to 14:37:00 of the same day. Milliseconds
        // stay set, but the format does not print them.
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.SECOND, 0);
        SimpleDateFormat apiDateFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy HH:mm:ss");
        // Runs on every creation, including after a rotation, so the summary is requested again
        // each time.
        distanceFragment.loadSummary(apiDateFormat.format(fromCalendar.getTime()), apiDateFormat.format(toCalendar.getTime()), null);
    }
}
