/*
 * Robolectric tests for the Find my vehicle screen. Each test logs in through the login screen,
 * opens FindMyVehicleDetail with a vehicle id extra, and then checks the map's markers and camera,
 * the toasts and the fake server's recorded requests. Before each test, RxJava's computation
 * scheduler is replaced by a TestScheduler, and it is reset after, so the screen's refresh runs
 * only when a test triggers or advances that clock. moveVehicle edits the fake server's vehicle
 * rows so the next refresh has new coordinates to show.
 */
package com.taltator.flitrack.vts.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.PlainMapView;
import com.google.gson.JsonElement;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.shared.base.core.ViewIds;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindMyVehicleTest extends AppTestCase {

    /** Drives the screen's 30 s refresh timer. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void useTestClock() {
        // Every lookup of the computation scheduler now returns the test clock. This must happen
        // before open() builds the screen, so that timers the screen starts wait for the test to
        // move time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void resetClock() {
        // Removes every RxJava hook, so the test clock does not carry over into later tests.
        RxJavaPlugins.reset();
    }

    /** Logs in through the login screen's guarded call and opens Find my vehicle for the vehicle. */
    private FindMyVehicleDetail open(String vehicleId) throws Exception {
        activated();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginCall(login, "admin", "admin@123");
        // Waiting for the login screen to start its next activity means the login round trip has
        // finished before the detail screen is created.
        waitForStartedActivity(login);
        // The vehicle id goes in the "VehicleId" extra; the tests use 1003, the same id that
        // moveVehicle edits.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindMyVehicleDetail.class).putExtra("VehicleId", vehicleId);
        return Robolectric.buildActivity(FindMyVehicleDetail.class, intent).setup().get();
    }

    private static PlainMapView map(FindMyVehicleDetail screen) {
        // The map view is taken as the first child of the R.id.map container; the cast fails if
        // the layout puts another view first.
        return (PlainMapView) ((ViewGroup) screen.findViewById(R.id.map)).getChildAt(0);
    }

    private void moveVehicle(int id, double lat, double lon) {
        // Rewrites lat and lon on every vehicle row whose id matches. With no match the data is
        // unchanged, and the next refresh shows the old position.
        server.edit(db -> {
            for (JsonElement vehicle : db.getAsJsonArray("vehicles")) {
                if (vehicle.getAsJsonObject().get("id").getAsInt() == id) {
                    vehicle.getAsJsonObject().addProperty("lat", lat);
                    vehicle.getAsJsonObject().addProperty("lon", lon);
                }
            }
        });
    }

    @Test
    public void theMarkerShowsTheVehicleAndFollowsItEvery30Seconds() throws Exception {
        FindMyVehicleDetail screen = open("1003");
        waitUntil(() -> {
            // triggerActions runs only actions already due at the current test time, without
            // moving it, so the loop keeps polling until the first load has drawn a marker.
            clock.triggerActions();
            return !map(screen).getMarkers().isEmpty();
        });
        // The first marker carries the title, position and rotation from the server's record for
        // vehicle 1003, and the camera is centred on its latitude.
        PlainMapView.Marker marker = map(screen).getMarkers().get(0);
        assertEquals("At Katraj, Pune", marker.title);
        assertEquals(18.4529, marker.position.latitude, 1e-9);
        assertEquals(73.8652, marker.position.longitude, 1e-9);
        assertEquals(180f, marker.rotation, 0f);
        assertEquals(18.4529, map(screen).getCameraTarget().latitude, 1e-9);

        moveVehicle(1003, 18.4600, 73.8700);
        // Advancing exactly 30 seconds fires one refresh. The moved coordinates (18.46, 73.87)
        // must replace the marker rather than add one, which the size check of 1 proves.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitUntil(() -> map(screen).getMarkers().get(0).position.latitude == 18.46);
        List<PlainMapView.Marker> markers = map(screen).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(73.87, markers.get(0).position.longitude, 1e-9);
        assertEquals(18.46, map(screen).getCameraTarget().latitude, 1e-9);
        assertEquals(73.87, map(screen).getCameraTarget().longitude, 1e-9);
    }

    @Test
    public void offlineTheScreenSaysSoAndDoesNotLogOut() throws Exception {
        FindMyVehicleDetail screen = open("1003");
        // Going offline only after the screen is open means the refresh triggered below is the
        // call that meets the missing network.
        ActivationTest.goOffline();
        // Clears earlier toasts so the wait only matches a no_internet toast raised after going
        // offline.
        ShadowToast.reset();
        waitUntil(() -> {
            clock.triggerActions();
            return screen.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast());
        });
        // No getToolTipData request reached the server and no marker was drawn, so the offline
        // check stops the call before it is sent.
        assertNull(server.lastRequest("getToolTipData"));
        assertTrue(map(screen).getMarkers().isEmpty());

        screen.findViewById(ViewIds.ivToolbarRightIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // While offline, confirming logout sends no doLogout and leaves the session logged in.
        assertNull(server.lastRequest("doLogout"));
        assertTrue(session().isLoggedIn());
    }

    @Test
    public void theToolbarIconLogsOutOnTheServerAndOpensLogin() throws Exception {
        FindMyVehicleDetail screen = open("1003");
        screen.findViewById(ViewIds.ivToolbarRightIcon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = waitForStartedActivity(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The logout carries user id 5001 from the login. Login state is cleared but activation is
        // kept, LoginActivity is started and this screen finishes.
        assertEquals("5001", server.lastRequest("doLogout").get("userId"));
        assertFalse(session().isLoggedIn());
        assertTrue(session().isActivated());
        assertTrue(screen.isFinishing());
    }
}
