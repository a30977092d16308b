/*
 * Tests FcmMessagingService directly: Robolectric builds the service, which is handed either a
 * token or a RemoteMessage with title and message data, and the shadow NotificationManager shows
 * what was posted. The first test checks that the token is kept and what the default notification
 * looks like. The second checks how the session's sound, vibration and notification switches shape
 * the channel.
 */
package com.taltator.flitrack.vts.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FcmMessagingServiceTest extends AppTestCase {

    /**
     * JUnit makes a new instance for each test, so app and bar belong to that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FcmMessagingService service;
    private final NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Hands the service an alert as the push host would and returns what the notification bar then shows. */
    private List<Notification> push(String title, String message) {
        // Clearing first means the returned list holds only what this push posted.
        bar.cancelAll();
        if (service == null) {
            service = Robolectric.buildService(FcmMessagingService.class).create().get();
        }
        // Title and message go in as data entries, and the assertions below expect to find both in
        // the notification.
        service.onMessageReceived(new RemoteMessage.Builder("alerts@fcm.googleapis.com")
                .addData("title", title).addData("message", message).build());
        return shadowOf(bar).getAllNotifications();
    }

    @Test
    public void aTokenIsKeptAndAnAlertBecomesANotificationThatOpensMain() {
        // A separate service instance receives the token; the check shows it is kept in the
        // session, not just in that instance.
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("push-token-1");
        assertEquals("push-token-1", session().getFcmToken());

        List<Notification> shown = push("Overspeed", "MH12AB1001 crossed 80 km/h");
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("com.taltator.flitrack.vts.ANDROID", notification.getChannelId());
        assertEquals("MH12AB1001 crossed 80 km/h", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content view is inflated into a new parent, so texts() can read the title and
        // message as the bar would show them, one under the other.
        String content = texts(notification.contentView.apply(app, new FrameLayout(app)));
        assertTrue(content, content.contains("Overspeed\nMH12AB1001 crossed 80 km/h"));
        // From API 26 the channel sounds and vibrates.
        NotificationChannel channel = bar.getNotificationChannel(notification.getChannelId());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), channel.getSound());
        assertTrue(channel.shouldVibrate());

        // getSavedIntent gives the Intent inside the PendingIntent, so the screen a tap opens and
        // its extra can be checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("openFromNotificationBar", false));
    }

    private NotificationChannel channel(List<Notification> shown) {
        assertEquals(1, shown.size());
        // Also checks that exactly one notification was posted before its channel is looked up.
        return bar.getNotificationChannel(shown.get(0).getChannelId());
    }

    @Test
    public void soundAndVibrationFollowTheAlertSettings() {
        // The settings change before each push; with both off, the channel has no sound and no
        // vibration.
        session().setSoundEnabled(false);
        session().setVibrateEnabled(false);
        NotificationChannel silent = channel(push("Ignition On", "MH12AB1003"));
        assertNull(silent.getSound());
        assertFalse(silent.shouldVibrate());

        session().setSoundEnabled(true);
        session().setCustomNotificationEnabled(true);
        // With custom notifications on, the stored ringtone becomes the channel sound; the two are
        // compared as strings because getSound returns a Uri.
        session().setRingtone("content://media/internal/audio/media/7");
        session().setVibrateEnabled(true);
        NotificationChannel custom = channel(push("Power Cut", "MH01CD1005"));
        assertEquals("content://media/internal/audio/media/7", String.valueOf(custom.getSound()));
        assertArrayEquals(new long[]{500, 500, 500, 500, 500}, custom.getVibrationPattern());

        // With notifications off nothing is posted, even though the service still receives the
        // message.
        session().setNotificationsEnabled(false);
        assertTrue(push("Geofence Exit", "MH15EF2001").isEmpty());
    }
}
