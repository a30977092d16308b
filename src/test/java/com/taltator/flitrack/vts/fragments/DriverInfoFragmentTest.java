/*
 * Covers the Driver Info report. It opens the report, waits for six drivers, checks the title,
 * narrows the list by typed text and then clears the filter. Tapping a driver with no number shows
 * a toast. Tapping one with a number starts no call until CALL_PHONE is granted and the result is
 * delivered, and then starts a call to that number. An offline pull to refresh shows a toast and
 * turns the spinner off.
 */
package com.taltator.flitrack.vts.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.main.RoutInfoReportsActivity;
import com.taltator.flitrack.vts.reports.ReportTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class DriverInfoFragmentTest extends ReportTestCase {

    @Test
    public void listsSearchesAndCallsOnceAllowed() throws Exception {
        RoutInfoReportsActivity activity = openReport("driverInfo");
        RecyclerView list = shown(activity).getView().findViewById(R.id.rv_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Driver Info", activity.getSupportActionBar().getTitle().toString());
        TextView search = shown(activity).getView().findViewById(R.id.edSearch);
        search.setText("kale");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Suresh Kale 9876500012 Licence: MH1220120002 Vehicle: MH12AB1002\n", rows(list));
        search.setText("");
        waitUntil(() -> list.getAdapter().getItemCount() == 6);

        // Anil Shinde has no number.
        tapRow(list, 2);
        assertEquals("No number found", ShadowToast.getTextOfLatestToast());

        // Ramesh Patil: the call waits for the permission, then goes ahead.
        tapRow(list, 0);
        // Drains every activity started so far and checks that none of them is a call, so no call
        // slipped out before the permission was granted.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
        // The tap must have asked for CALL_PHONE. The request code is kept so the result below
        // matches that request.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer permission requests on its own. The grant is made in the
        // shadow application and the result is handed to the activity by hand.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The first activity started after the grant must be the call.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876500011", call.getDataString());

        // A pull while offline stops spinning, so the next pull can reload.
        offline();
        SwipeRefreshLayout pull = shown(activity).getView().findViewById(R.id.swipe_refresh);
        // Turns the spinner on as a user's pull would. The fragment is its own refresh listener,
        // so onRefresh is called on it directly.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) shown(activity)).onRefresh();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(pull.isRefreshing());
    }
}
