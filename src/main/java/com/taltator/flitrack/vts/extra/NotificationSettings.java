/*
 * Gives a read-only view of the session's alert preferences. Each getter asks the session at call
 * time and nothing is cached, so a change in the settings applies to the next notification,
 * whether the instance is new or already existing.
 */
package com.taltator.flitrack.vts.extra;

import android.content.Context;

import app.tracking.core.data.network.SessionManager;

/** The alert sound and vibration the user chose in the settings. */
public class NotificationSettings {

    private final SessionManager session;

    public NotificationSettings(Context context) {
        session = SessionManager.getInstance(context);
    }

    public boolean isSoundEnabled() {
        return session.isSoundEnabled();
    }

    public boolean isCustomSoundSelected() {
        return session.isCustomNotificationEnabled();
    }

    public String getCustomSoundUri() {
        return session.getRingtoneUri();
    }

    public boolean isVibrationEnabled() {
        return session.isVibrateEnabled();
    }
}
