/*
 * Drives the parking feature end to end under Robolectric. It logs in, ticks two vehicles on the
 * parking screen's list, and checks that the session records them and that the parking service
 * starts in the foreground. It then checks that only the vehicle whose speed is changed on the
 * fake server raises a violation notification, and that unticking both ends parking mode and stops
 * the service. The main looper is advanced in 30-second steps of fake time to drive the service's
 * repeated checks.
 */
package com.taltator.flitrack.vts.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.main.parkingmode.ParkingMapActivity;
import com.taltator.flitrack.vts.main.parkingmode.ParkingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParkingModeTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the title extra. A notification posted without a title fails here with a
     * NullPointerException rather than an assertion message.
     */
    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * Compares the vehicle number with each adapter item itself, so the items must be the plain
     * number strings. A number that is not found ends the test with that number in the message.
     */
    private static int row(ListView list, String vehicleNumber) {
        for (int index = 0; index < list.getCount(); index++) {
            if (vehicleNumber.equals(list.getItemAtPosition(index))) {
                return index;
            }
        }
        throw new AssertionError(vehicleNumber + " not listed");
    }

    @Test
    public void vehiclesParkedOnTheParkingScreenAreWatchedUntilUnparked() throws Exception {
        loginToMain("admin", "admin@123");
        ParkingMapActivity screen = Robolectric.buildActivity(ParkingMapActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_parking);
        // The list fills after setup has returned, so the row lookups must wait until it has at
        // least one item.
        waitUntil(() -> list.getCount() > 0);
        int running = row(list, "MH12AB1002");
        int stopped = row(list, "MH12AB1003");
        // The row position is passed as both position and id, which toggles the row as a tap
        // would. These two clicks are what leave both rows checked later.
        list.performItemClick(null, running, running);
        list.performItemClick(null, stopped, stopped);
        // MainActivity sees both in the table and starts the service.
        waitUntil(() -> session().getParkingVehicleIds().size() == 2);
        assertTrue(session().isParkingMode());
        // getNextStartedService consumes the queued start intent. The service is then built from
        // that same intent, so it sees whatever extras were sent with it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ParkingService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so onCreate and onStartCommand
        // (start id 1) are driven here by hand.
        ParkingService service = Robolectric.buildService(ParkingService.class, started).create().startCommand(0, 1).get();
        assertEquals(app.getString(R.string.title_parking_mode), title(shadowOf(service).getLastForegroundNotification()));
        // The first check runs as soon as the parked list arrives, not 30 s later.
        waitUntil(() -> server.lastRequest("getToolTipData") != null);

        // The running vehicle drives on (faster, so it leaves within the test); the stopped one stays.
        server.edit(db -> {
            for (JsonElement vehicle : db.getAsJsonArray("vehicles")) {
                if (vehicle.getAsJsonObject().get("id").getAsInt() == 1002) {
                    vehicle.getAsJsonObject().addProperty("speed", 3600);
                }
            }
        });
        NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each poll moves the main looper 30 seconds ahead so the service's scheduled check runs
        // again. Polling ends once a notification tagged parking_violation with id 1002 has been
        // posted.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return shadowOf(bar).getNotification("parking_violation", 1002) != null;
        });
        Notification violation = shadowOf(bar).getNotification("parking_violation", 1002);
        assertEquals(app.getString(R.string.parking_violation), title(violation));
        assertEquals("Vehicle 356938035640002 has moved from its parked position to Baner, Pune",
                violation.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The short real sleep and the idle let any check still running finish. The null result
        // for 1003 then means that no violation was posted, not just that none had arrived yet.
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(bar).getNotification("parking_violation", 1003));

        // Unparking both empties the table and stops the service.
        waitUntil(() -> list.isItemChecked(running) && list.isItemChecked(stopped));
        list.performItemClick(null, running, running);
        list.performItemClick(null, stopped, stopped);
        waitUntil(() -> !session().isParkingMode());
        Intent stoppedService = shadowOf(app).getNextStoppedService();
        assertEquals(ParkingService.class.getName(), stoppedService.getComponent().getClassName());
        assertFalse(list.isItemChecked(running) || list.isItemChecked(stopped));
    }
}
