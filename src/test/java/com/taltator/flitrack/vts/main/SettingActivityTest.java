/*
 * Exercises the Settings screen as a logged-in user reaches it from Main's drawer. Each test
 * drives the screen's dialogs, switches and lists through real views. It then checks where a
 * change must land: the session, the fake server's user record, and the screen or activity that
 * reads it next. openSettings captures the intent Main started Settings with, and reopen builds a
 * fresh SettingActivity from that same intent, so a reopened screen must show what was stored
 * rather than what the old dialog held. Helpers at the end read list rows, fill the password
 * dialog, drag port rows and find the channel an alert is posted on.
 */
package com.taltator.flitrack.vts.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.NotificationSettings;
import com.taltator.flitrack.vts.fcm.NotificationHelper;
import com.taltator.flitrack.vts.fragments.DashboardDetailFragment;
import com.taltator.flitrack.vts.fragments.LiveTrackingFragment;
import com.taltator.flitrack.vts.main.parkingmode.ParkingMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.taltator.flitrack.vts.main.MainActivityTest.row;
import static com.taltator.flitrack.vts.main.MainActivityTest.shown;
import static com.taltator.flitrack.vts.main.MainActivityTest.started;
import static com.taltator.flitrack.vts.main.MainActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestCase {

    /**
     * Kept so tests can check that Main finishes after a disconnect or a password change, and can
     * hand Main the result from Settings.
     */
    private MainActivity main;
    /**
     * Set by openSettings, or directly by a test, before reopen is called. reopen builds Settings
     * from this intent, so it must not be called while the field is still null.
     */
    private Intent settingsIntent;

    /** Logs in and opens Settings from Main's drawer. */
    private SettingActivity openSettings(String user, String password) throws Exception {
        main = loginToMain(user, password);
        MainActivityTest.tap(main, "Settings");
        // Settings is started for a result, so its intent comes from the for-result queue. The map
        // test later hands this same intent back to Main.
        settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return reopen();
    }

    private SettingActivity reopen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        // Toasts shown by earlier screens are cleared, so waitForToast and the toast count only
        // see what this Settings instance shows.
        ShadowToast.reset();
        while (shadowOf(settings).getNextStartedActivity() != null) ;
        // The empty loop above drains every activity started while the screen was set up, so later
        // checks see only what a click launched.
        return settings;
    }

    /**
     * Picks Status in the start-up dialog and saves it. It then checks the new id in the session
     * and on the server, that the dialog reopens with Status checked, and that a newly built Main
     * shows a DashboardDetailFragment.
     */
    @Test
    public void startUpScreenIsSavedAndMainOpensItNextTime() throws Exception {
        SettingActivity settings = openSettings("admin", "admin@123");
        settings.findViewById(R.id.tvStartUp).performClick();
        AlertDialog dialog = (AlertDialog) waitForDialog();
        assertTrue(((CompoundButton) dialog.findViewById(R.id.rbDashboard)).isChecked());
        dialog.findViewById(R.id.rbStatus).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(settings.getString(R.string.startup_screen_changed_successfully), waitForToast());
        assertFalse(dialog.isShowing());
        assertEquals(1243, session().getDefaultScreenId());
        assertEquals("1243", serverUser("admin", "startupScreen"));
        settings.findViewById(R.id.tvStartUp).performClick();
        assertTrue(((CompoundButton) waitForDialog().findViewById(R.id.rbStatus)).isChecked());
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof DashboardDetailFragment);
    }

    @Test
    public void disconnectLogsOutClearsParkingAndOpensActivation() throws Exception {
        SettingActivity settings = openSettings("admin", "admin@123");
        // A vehicle is parked first so the end of the test can show that a successful disconnect
        // clears it.
        MainActivityTest.park(settings);
        CompoundButton disconnect = settings.findViewById(R.id.swDeactivate);
        disconnect.performClick();
        ((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets queued work run after the cancel, so the switch state checked next is final.
        idle();
        assertFalse(disconnect.isChecked());

        // the server no longer knows the user's id: the disconnect fails
        server.edit(db -> user(db, "admin").addProperty("userId", "9999"));
        // The server no longer recognises the stored id, so this attempt must show the try-again
        // toast and leave the switch off and the app still activated.
        disconnect.performClick();
        ((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(settings.getString(R.string.try_again), waitForToast());
        assertFalse(disconnect.isChecked());
        assertTrue(session().isActivated());

        // Setting the id to one the server accepts lets the third attempt through.
        server.edit(db -> user(db, "admin").addProperty("userId", "5001"));
        disconnect.performClick();
        ((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful disconnect opens Activation, finishes both Settings and Main, and clears
        // the login, the activation and every parked vehicle.
        assertEquals(Activation.class.getName(), waitForStartedActivity(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertFalse(session().isActivated() || session().isLoggedIn());
        assertTrue(session().getParkingVehicleIds().isEmpty());
        // Polled because the parking list empties after the disconnect has returned.
        waitUntil(() -> MainActivityTest.parkedCount(settings) == 0);
    }

    /**
     * Each call fills in the fields so that only the next check fails: empty old password, empty
     * new password, empty retype, mismatch, a space in the new password, and a wrong old password,
     * whose message comes from the server. The dialog stays open through every failure.
     */
    @Test
    public void changePasswordChecksEntriesAndNewPasswordWorksAtLogin() throws Exception {
        SettingActivity settings = openSettings("admin", "admin@123");
        settings.findViewById(R.id.tvChangePass).performClick();
        AlertDialog dialog = (AlertDialog) waitForDialog();
        View apply = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // A single space as the old password gets the same message as an empty one, so whitespace
        // alone does not count as an entry.
        assertEquals(settings.getString(R.string.please_enter_old_password), changePassword(dialog, apply, " ", "", ""));
        assertEquals(settings.getString(R.string.please_enter_new_password), changePassword(dialog, apply, "admin@123", "", ""));
        assertEquals(settings.getString(R.string.please_retype_new_password), changePassword(dialog, apply, "admin@123", "new@123", ""));
        assertEquals(settings.getString(R.string.retype_password_doesn_match), changePassword(dialog, apply, "admin@123", "new@123", "new@124"));
        assertEquals(settings.getString(R.string.space_not_allowed_in_password), changePassword(dialog, apply, "admin@123", "new @123", "new @123"));
        assertEquals("Old password is not correct", changePassword(dialog, apply, "admin@12", "new@123", "new@123"));
        assertTrue(dialog.isShowing());

        // through the dialog's own Save button
        assertEquals(settings.getString(R.string.password_change_successfully),
                changePassword(dialog, dialog.findViewById(R.id.btnSavePass), "admin@123", "new@123", "new@123"));
        // Success sends the user to LoginActivity and finishes Settings and Main. The old password
        // must then fail and the new one must reach Main.
        Intent next = waitForStartedActivity(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing() && main.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Clears the password-change toast, so the next wait reads the login failure.
        ShadowToast.reset();
        loginCall(login, "admin", "admin@123");
        assertEquals("Invalid user name or password", waitForToast());
        loginCall(login, "admin", "new@123");
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(login).getComponent().getClassName());
    }

    @Test
    public void portOrderIsDraggedAppliedAndShownAgain() throws Exception {
        SettingActivity settings = openSettings("admin", "admin@123");
        settings.findViewById(R.id.tvPort).performClick();
        AlertDialog dialog = (AlertDialog) waitForDialog();
        RecyclerView ports = dialog.findViewById(R.id.rv_ports);
        assertEquals(Arrays.asList("IGNITION", "AC", "POWER", "GPS", "FUEL", "DOOR"), rows(ports));
        // Moving row 5 to row 0 turns IGNITION, AC, POWER, GPS, FUEL, DOOR into DOOR, IGNITION,
        // AC, POWER, GPS, FUEL. Moving row 4 to row 1 then brings GPS up, which gives the order
        // below.
        drag(ports, 5, 0);
        drag(ports, 4, 1);
        List<String> order = Arrays.asList("DOOR", "GPS", "IGNITION", "AC", "POWER", "FUEL");
        assertEquals(order, rows(ports));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(settings.getString(R.string.port_save_successfully), waitForToast());
        assertFalse(dialog.isShowing());
        // The order is stored as one comma-joined string, DOOR,GPS,IGNITION,AC,POWER,FUEL, both in
        // the session and in the server's portInfo.
        assertEquals(String.join(",", order), session().getPortSettings());
        assertEquals(String.join(",", order), serverUser("admin", "portInfo"));
        settings.findViewById(R.id.tvPort).performClick();
        assertEquals(order, rows(waitForDialog().findViewById(R.id.rv_ports)));
    }

    @Test
    public void alertSwitchesAndPickedToneAreKeptAndUsedByAlerts() throws Exception {
        Uri tone = Uri.parse("content://media/internal/audio/media/42");
        // the device has the default tone and the one picked below
        for (String uri : new String[]{session().getRingtoneUri(), tone.toString()}) {
            // ShadowMediaPlayer only plays data sources that have registered media info. Each tone
            // is given a 1000 ms length and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        SettingActivity settings = openSettings("admin", "admin@123");
        settings.findViewById(R.id.tvAlert).performClick();
        Dialog dialog = waitForDialog();
        assertTrue(checked(dialog, R.id.swNotification) && checked(dialog, R.id.swSound) && checked(dialog, R.id.swVibrate));
        assertFalse(checked(dialog, R.id.swCustomNotification));
        View changeTone = dialog.findViewById(R.id.lay_change_notification);
        // The change-tone row stays hidden until the custom-notification switch is on.
        assertEquals(View.GONE, changeTone.getVisibility());

        dialog.findViewById(R.id.swVibrate).performClick();
        dialog.findViewById(R.id.swCustomNotification).performClick();
        assertEquals(View.VISIBLE, changeTone.getVisibility());
        changeTone.performClick();
        // The ringtone picker is started for a result. The test skips the picker and hands the
        // chosen tone straight back through receiveResult.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        String title = ((TextView) dialog.findViewById(R.id.tv_ringtone)).getText().toString();
        assertFalse(title.isEmpty());
        // From API 26 the channel, not the notification, carries the sound and vibration. So the
        // picked tone and the vibrate switch must both show up on the channel.
        assertEquals(tone, alertChannel().getSound());
        assertFalse(alertChannel().shouldVibrate());

        dialog.dismiss();
        // The fresh Settings must rebuild the switches and the tone title from stored settings.
        reopen().findViewById(R.id.tvAlert).performClick();
        Dialog again = waitForDialog();
        assertFalse(checked(again, R.id.swVibrate));
        assertTrue(checked(again, R.id.swCustomNotification));
        assertEquals(title, ((TextView) again.findViewById(R.id.tv_ringtone)).getText().toString());
        // Turning notifications off also clears sound and the custom tone in the session, disables
        // the sound switch, and takes the sound off the channel.
        again.findViewById(R.id.swNotification).performClick();
        assertFalse(session().isNotificationEnabled() || session().isSoundEnabled() || session().isCustomNotificationEnabled());
        assertFalse(again.findViewById(R.id.swSound).isEnabled());
        assertNull(alertChannel().getSound());
    }

    @Test
    public void mapSettingsAreKeptAndSettingsStillOpens() throws Exception {
        // Logs in directly rather than through openSettings, so Live Tracking is already showing
        // when Settings opens. That makes it possible to see Main replace the fragment.
        main = loginToMain("admin", "admin@123");
        MainActivityTest.tap(main, "Live Tracking");
        LiveTrackingFragment tracking = (LiveTrackingFragment) shown(main);
        MainActivityTest.tap(main, "Settings");
        settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity settings = reopen();
        settings.findViewById(R.id.vg_map_Setting).performClick();
        Dialog dialog = waitForDialog();
        dialog.findViewById(R.id.chk_traffic).performClick();
        RecyclerView maps = dialog.findViewById(R.id.rvMapType);
        assertEquals(Arrays.asList("Google Maps", "OpenStreetMap"), rows(maps));
        assertTrue(((CheckedTextView) row(maps, 0)).isChecked());
        row(maps, 1).performClick();
        assertTrue(((CheckedTextView) row(maps, 1)).isChecked());
        assertFalse(((CheckedTextView) row(maps, 0)).isChecked());

        // the map changed: Main rebuilds live tracking
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not pass the result back to Main by itself, so it is delivered here
        // with the captured intent.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        assertTrue(shown(main) instanceof LiveTrackingFragment);
        // A different instance shows that Main built a new Live Tracking fragment rather than
        // keeping the old one.
        assertNotSame(tracking, shown(main));

        reopen().findViewById(R.id.vg_map_Setting).performClick();
        Dialog again = waitForDialog();
        assertTrue(checked(again, R.id.chk_traffic));
        RecyclerView reopened = again.findViewById(R.id.rvMapType);
        assertEquals(Arrays.asList("Google Maps", "OpenStreetMap"), rows(reopened));
        assertTrue(((CheckedTextView) row(reopened, 1)).isChecked());
        assertFalse(((CheckedTextView) row(reopened, 0)).isChecked());
    }

    @Test
    public void supportParkingAndPermissionRowsFollowUserTypeAndRights() throws Exception {
        SettingActivity admin = openSettings("admin", "admin@123");
        assertEquals(View.GONE, admin.findViewById(R.id.panelSupportContact).getVisibility());
        admin.findViewById(R.id.panel_parking).performClick();
        assertEquals(ParkingMapActivity.class.getName(), started(admin));
        // Opening parking from Settings must also set this static flag.
        assertTrue(AppConstants.parkingFromSettings);
        admin.findViewById(R.id.panelPermission).performClick();
        assertEquals(PermissionActivity.class.getName(), started(admin));

        // Clearing the session lets the second user log in from scratch.
        session().clearSession();
        SettingActivity viewer = openSettings("viewer", "viewer@123");
        assertEquals(View.GONE, viewer.findViewById(R.id.tvChangePass).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.vg_map_Setting).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tvStartUp).getVisibility());
        viewer.findViewById(R.id.panelSupportContact).performClick();
        assertEquals(SupportContactActivity.class.getName(), started(viewer));

        // Offline, both panels must only show the no-internet toast. reopen reset the toasts, and
        // the support click before going offline showed none, so exactly two are counted and no
        // new activity is started.
        MainActivityTest.offline();
        viewer.findViewById(R.id.panelSupportContact).performClick();
        viewer.findViewById(R.id.panel_parking).performClick();
        assertEquals(viewer.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    // ---- helpers

    private String serverUser(String name, String key) {
        // The value is passed out of the lambda through a one-element array, because a lambda
        // cannot assign a local variable. It is set only if edit runs the lambda before returning.
        String[] value = new String[1];
        server.edit(db -> value[0] = user(db, name).get(key).getAsString());
        return value[0];
    }

    private static boolean checked(Dialog dialog, int id) {
        // The cast fails if the view is not a CompoundButton.
        return ((CompoundButton) dialog.findViewById(id)).isChecked();
    }

    /** The channel an alert is posted on: from API 26 it sounds and vibrates as its channel says. */
    private static NotificationChannel alertChannel() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds an alert with the current settings only to learn its channel id. The channel is
        // then looked up in the notification manager, which gives null if no such channel exists.
        String channel = new NotificationHelper(app).buildAlertNotification(new NotificationSettings(app), "Overspeed",
                "MH12AB1001").build().getChannelId();
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel);
    }

    private static String changePassword(Dialog dialog, View button, String old, String fresh, String retyped) {
        ((EditText) dialog.findViewById(R.id.txtOldPass)).setText(old);
        ((EditText) dialog.findViewById(R.id.txtNewPass)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.reyTypeNewPass)).setText(retyped);
        // Resetting just before the click makes the returned text belong to this attempt and not
        // an earlier one.
        ShadowToast.reset();
        button.performClick();
        return waitForToast();
    }

    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Map-type rows are TextViews themselves, while port rows hold their text in
            // tv_port_name.
            texts.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_port_name))).getText().toString());
        }
        return texts;
    }

    /** Presses the row's drag handle, then moves it onto the target row through the touch helper's callback. */
    private static void drag(RecyclerView list, int from, int to) throws Exception {
        long now = SystemClock.uptimeMillis();
        // The touch-down on the handle is sent first, as a user's press would be, at (5, 5) inside
        // the handle.
        row(list, from).findViewById(R.id.iv_drag_handle).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Reads ItemTouchHelper's private mCallback through reflection and calls its onMove
        // directly instead of sending move gestures. This takes for granted that the touch helper
        // is the list's first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onMove(list,
                list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
    }
}
