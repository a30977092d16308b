/*
 * Handles the two Firebase messaging callbacks, both of which read or write the shared session.
 * onNewToken only stores the token, while onMessageReceived checks the notification switch, merges
 * the two payloads and posts one notification per message.
 */
package com.taltator.flitrack.vts.fcm;

import androidx.annotation.NonNull;

import app.tracking.core.data.network.SessionManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltator.flitrack.vts.extra.NotificationSettings;

/**
 * Receives the push host's token and alert messages. A token is kept in the session for login;
 * an alert becomes a notification with the user's sound and vibration settings.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        SessionManager.getInstance(this).setFcmToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // For a message with a notification payload, Firebase calls this only while the app is in
        // the foreground; in the background the system shows that payload itself.
        super.onMessageReceived(remoteMessage);
        SessionManager session = SessionManager.getInstance(this);
        // With notifications switched off the message is dropped, not queued.
        if (!session.isNotificationEnabled()) {
            return;
        }
        // Data messages carry "title" and "message"; a notification payload fills what is missing.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            if (title == null) title = notification.getTitle();
            // Values from the data map take precedence; if neither payload has them, title and
            // message stay null.
            if (message == null) message = notification.getBody();
        }
        NotificationHelper helper = new NotificationHelper(this);
        // Each alert gets its own id so earlier ones stay in the notification bar.
        helper.getNotificationManager().notify((int) System.currentTimeMillis(),
                helper.buildAlertNotification(new NotificationSettings(this), title, message).build());
    }
}
