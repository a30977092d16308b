/*
 * Builds notifications for the app and returns the builders for callers to post.
 * buildAlertNotification turns a NotificationSettings into sound, vibration and a custom view that
 * opens MainActivity. buildSimpleNotification always sounds and vibrates, with a fixed title and
 * no tap action. On API 26 and later the channel decides sound and vibration, not the builder. For
 * that reason the constructor registers the main channel, and alertChannelId picks or registers a
 * channel that matches each alert's settings. getNotificationManager caches the system service
 * that both channel paths use.
 */
package com.taltator.flitrack.vts.fcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.extra.NotificationSettings;
import com.taltator.flitrack.vts.main.MainActivity;

/**
 * Wraps a context to build notifications on one channel, "com.taltator.flitrack.vts.ANDROID". Both
 * builders post to that id, so it must stay identical to the id created in
 * createNotificationChannel2.
 * From API 26 an alert whose sound or vibration settings differ from that channel's goes to a
 * channel made for those settings (alertChannelId).
 */
public class NotificationHelper extends ContextWrapper {

    /**
     * Filled lazily by getNotificationManager and null until the first call, so read it only
     * through that method.
     */
    private NotificationManager notificationManager;


    /**
     * Channel setup runs for every helper, so constructing one is enough for the main channel to
     * exist; the platform accepts re-registering an id that already exists.
     */
    public NotificationHelper(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel2();
        }
    }

    public NotificationCompat.Builder buildAlertNotification(NotificationSettings ns, String title, String message) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext(), "com.taltator.flitrack.vts.ANDROID");

        Intent notificationIntent = new Intent(NotificationHelper.this, MainActivity.class);
        notificationIntent.putExtra("openFromNotificationBar", true);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every alert share one PendingIntent, and
        // each new alert overwrites its extras; FLAG_IMMUTABLE is only defined from API 23, hence
        // 0 below that.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // Android reads this as an initial delay, then alternating on and off times: wait 500 ms,
        // vibrate 500, pause 500, vibrate 500, pause 500, which gives two pulses over 2.5 seconds.
        // The same array goes to alertChannelId so a new channel vibrates the same way.
        long[] pattern = {500, 500, 500, 500, 500};

        b.setSmallIcon(R.mipmap.ic_launcher);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        b.setTicker(getApplicationContext().getString(R.string.app_name));
        b.setWhen(System.currentTimeMillis());
        b.setContentText(message);
        // The standard title is the app name; the title argument reaches the user only through
        // tv_title in the custom view below.
        b.setContentTitle(getString(R.string.app_name));
        b.setPriority(NotificationCompat.PRIORITY_HIGH);
        // A chosen custom tone replaces the default notification sound
        if (ns.isSoundEnabled() && ns.isCustomSoundSelected()) {
            sound = Uri.parse(ns.getCustomSoundUri());
            b.setSound(sound);
        } else if (ns.isSoundEnabled()) {
            b.setSound(sound);
        }

        if (ns.isVibrationEnabled()) {
            b.setVibrate(pattern);
        }
        RemoteViews mContentView = new RemoteViews(this.getPackageName(), R.layout.lay_notify_view);
        mContentView.setImageViewResource(R.id.iv_appicon, R.mipmap.ic_launcher);
        mContentView.setTextViewText(R.id.tv_title, title);
        mContentView.setTextViewText(R.id.tv_msg, message);
        b.setContentIntent(intent);
        b.setAutoCancel(true);
        // The custom view replaces the standard collapsed layout and shows the launcher icon,
        // title and message.
        b.setCustomContentView(mContentView);
        b.setShowWhen(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Replaces the channel given to the builder constructor; below API 26 there are no
            // channels, and the builder's own sound and vibration apply.
            b.setChannelId(alertChannelId(ns, pattern));
        }


        return b;
    }

    public NotificationCompat.Builder buildSimpleNotification(String message) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext(), "com.taltator.flitrack.vts.ANDROID");
        long[] pattern = {500, 500, 500, 500, 500};
        b.setSmallIcon(R.mipmap.ic_launcher);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        b.setTicker(getApplicationContext().getString(R.string.app_name));
        b.setWhen(System.currentTimeMillis());
        b.setContentText(message);
        // The title is the parking_violation string whatever the message says, and no content
        // intent is set, so tapping opens nothing.
        b.setContentTitle(getApplicationContext().getString(R.string.parking_violation));
        // PRIORITY_HIGH matters only below API 26; from then on the channel importance governs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            b.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // Sound and vibration are set unconditionally here; on API 26+ only the main channel's
        // settings take effect.
        b.setSound(sound);
        b.setVibrate(pattern);
        b.setAutoCancel(true);
        b.setShowWhen(true);

        return b;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel2() {

        // On API 26+ these channel settings apply to every notification posted on this channel;
        // alerts with other sound or vibration settings use alertChannelId's channel.
        NotificationChannel notificationChannel = new NotificationChannel("com.taltator.flitrack.vts.ANDROID", "ANDROID CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
        // Vibration is enabled without a pattern, so this channel uses the system default pattern.
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility
                (Notification.VISIBILITY_PRIVATE);
        // Once created, a channel's sound and vibration can only be changed by the user, so
        // editing these lines does not change devices that already have the channel.
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    /**
     * From API 26 a notification sounds and vibrates as its channel says, and a channel keeps the
     * settings it was created with. Alerts with the default sound and vibration use the main
     * channel; other settings get a channel of their own, created on first use.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String alertChannelId(NotificationSettings ns, long[] pattern) {
        // Example: sound on, no custom tone and vibration on returns the main id and creates
        // nothing.
        if (ns.isSoundEnabled() && !ns.isCustomSoundSelected() && ns.isVibrationEnabled()) {
            return "com.taltator.flitrack.vts.ANDROID";
        }
        Uri sound = null;
        if (ns.isSoundEnabled()) {
            sound = ns.isCustomSoundSelected() ? Uri.parse(ns.getCustomSoundUri())
                    : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // Example: a custom tone with vibration off gives "sound " plus the hex hash of the URI
        // string, and an id ending in ".sound.<hex>". Sound off with vibration on gives "silent
        // vibrate" and an id ending in ".silent.vibrate". Tones whose URI strings hash differently
        // get their own ids.
        String suffix = (sound == null ? "silent" : "sound " + Integer.toHexString(sound.toString().hashCode()))
                + (ns.isVibrationEnabled() ? " vibrate" : "");
        String id = "com.taltator.flitrack.vts.ANDROID." + suffix.replace(' ', '.');
        NotificationChannel channel = new NotificationChannel(id, "ANDROID CHANNEL " + suffix, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // A null sound makes the channel silent; USAGE_NOTIFICATION plays the tone as a
        // notification sound.
        channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        channel.enableVibration(ns.isVibrationEnabled());
        if (ns.isVibrationEnabled()) {
            channel.setVibrationPattern(pattern);
        }
        // Runs for every alert; for an existing id the platform keeps the first sound and
        // vibration, so a given id always behaves the same way.
        getNotificationManager().createNotificationChannel(channel);
        return id;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


}
