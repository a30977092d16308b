package com.taltator.flitrack.vts.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;

import com.google.gson.JsonElement;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.main.parkingmode.ParkingService;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;
import com.taltator.flitrack.vts.roomdatabase.entity.VehicleLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParkingModeTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the service's 30 s check run once more. */
    private static void next30Seconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void parkedVehiclesRunTheServiceWhichReportsAMoveUntilLogout() throws Exception {
        MainActivity main = loginToMain("admin", "admin@123");
        AppDatabase database = AppDatabase.getInstance(app);
        // Vehicle 1003 parked where the server has it.
        Thread park = new Thread(() -> database.vehicleLocationDao().insert(
                new VehicleLocation(1003, 18.4529, 73.8652, "356938035640003")));
        park.start();
        park.join();

        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(ParkingService.class.getName(), started[0].getComponent().getClassName());
        assertTrue(session().isParkingMode());
        ParkingService service = Robolectric.buildService(ParkingService.class, started[0]).create().startCommand(0, 1).get();
        assertEquals(app.getString(R.string.title_parking_watching),
                shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Standing where it was parked: checked, no alarm.
        waitUntil(() -> {
            next30Seconds();
            return server.lastRequest("getToolTipData") != null;
        });
        NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(bar).getNotification("parking_violation", 1003));

        server.edit(db -> {
            for (JsonElement vehicle : db.getAsJsonArray("vehicles")) {
                if (vehicle.getAsJsonObject().get("id").getAsInt() == 1003) {
                    vehicle.getAsJsonObject().addProperty("lat", 18.4700);
                }
            }
        });
        waitUntil(() -> {
            next30Seconds();
            return shadowOf(bar).getNotification("parking_violation", 1003) != null;
        });
        Notification violation = shadowOf(bar).getNotification("parking_violation", 1003);
        assertEquals(app.getString(R.string.parking_violation), violation.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Vehicle 356938035640003 has moved from its parked position to Katraj, Pune",
                violation.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Logout empties the table and stops the service.
        main.showLogoutDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] stopped = new Intent[1];
        waitUntil(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(ParkingService.class.getName(), stopped[0].getComponent().getClassName());
        LiveData<List<VehicleLocation>> parked = database.vehicleLocationDao().getAll();
        parked.observeForever(list -> { });
        waitUntil(() -> parked.getValue() != null && parked.getValue().isEmpty());
        assertFalse(session().isParkingMode());
        assertFalse(session().isLoggedIn());
    }
}
