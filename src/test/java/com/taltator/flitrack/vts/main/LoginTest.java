/*
 * Robolectric tests for the login screen. Each test first calls the base class's activated(), then
 * drives LoginActivity either through its button and fields or through the loginCall helper.
 * Assertions read toasts, alert dialogs, the next started activity, the fake server's recorded
 * requests and the SessionManager, so each test checks both what the user sees and what was
 * stored. Different account names get different replies from the fake server: success, wrong
 * password, update required, blocked and a licence warning. The button path and the stored-session
 * path both stop at a licence check that finds no licence, while tests using loginCall reach the
 * server.
 */
package com.taltator.flitrack.vts.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;
import com.taltator.flitrack.vts.fcm.FcmMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.tracking.core.data.network.SessionManager;
import app.tracking.core.data.storage.AutoCorrectStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The alert dialog shown last (not the progress spinner). */
    private static AlertDialog waitForAlert() {
        // Both conditions are needed: the latest dialog may not be an AlertDialog yet, or may be
        // an alert that is no longer showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the platform's message view inside an AlertDialog, so the helper
        // reads the text the user sees.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void goodCredentialsStoreTheSessionAndOpenMain() throws Exception {
        activated();
        // The push host hands the app its token; login sends that token.
        Robolectric.buildService(FcmMessagingService.class).create().get().onNewToken("push-token-7");
        LoginActivity login = openLogin();
        assertEquals("Connected to Demo Server", text(login, R.id.tv_connected_to));
        loginCall(login, "admin", "admin@123");
        Intent next = waitForStartedActivity(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("push-token-7", server.lastRequest("doLogin").get("pushToken"));
        // Every value read from the session here is stored after the doLogin reply: user id,
        // screen rights, default screen, port settings and map types.
        SessionManager session = session();
        assertTrue(session.isLoggedIn());
        assertEquals("5001", session.getUserId());
        assertTrue(session.getScreenInfo().contains("1475"));
        assertEquals(1258, session.getDefaultScreenId());
        assertEquals("IGNITION,AC,POWER,GPS,FUEL,DOOR", session.getPortSettings());
        assertTrue(session.getMapTypeListJson().contains("OpenStreetMap"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Main is built from the intent that login started. After idle its drawer lists more than
        // three rows, built from the stored screen rights.
        idle();
        assertTrue(((RecyclerView) main.findViewById(R.id.rv_drawer)).getAdapter().getItemCount() > 3);
    }

    @Test
    public void theLoginButtonChecksTheFieldsThenTheLicence() {
        activated();
        LoginActivity login = openLogin();
        View button = login.findViewById(R.id.btnLogin);
        // With both fields empty, only the user name toast appears. Each press stops at the first
        // missing field, so the password toast needs a user name first.
        button.performClick();
        idle();
        assertEquals(login.getString(R.string.enter_user_name), ShadowToast.getTextOfLatestToast());

        ((TextView) login.findViewById(R.id.edUsername)).setText("admin");
        button.performClick();
        idle();
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());

        // Good fields: the licence check, which holds no licence, stops the login.
        ((TextView) login.findViewById(R.id.edPassword)).setText("admin@123");
        button.performClick();
        idle();
        assertEquals(login.getString(R.string.licence_expired), message(waitForAlert()));
        // No doLogin request was recorded and no activity was started, so the licence check runs
        // before any server call.
        assertNull(server.lastRequest("doLogin"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServerMessageAndKeepsTheCard() throws Exception {
        activated();
        LoginActivity login = openLogin();
        loginCall(login, "admin", "wrong");
        // The toast shows the server's own message text. The login card stays visible, no session
        // is stored and no screen is started.
        assertEquals("Invalid user name or password", waitForToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.card_view).getVisibility());
        assertFalse(session().isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void updateAndBlockRepliesShowTheirDialogs() throws Exception {
        activated();
        LoginActivity login = openLogin();
        loginCall(login, "olduser", "olduser@123");
        AlertDialog update = waitForAlert();
        // This account's reply asks for version 3.0.0. Its positive button opens the store page
        // for the app's package, and the session stays empty.
        assertTrue(message(update).contains("3.0.0"));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.taltator.finder.vts", shadowOf(login).getNextStartedActivity().getDataString());
        assertFalse(session().isLoggedIn());

        // A fresh login screen is used for the blocked account. The block dialog's only button,
        // Close, finishes the screen without starting another.
        LoginActivity again = openLogin();
        loginCall(again, "blocked", "blocked@123");
        AlertDialog block = waitForAlert();
        assertTrue(message(block).contains("blocked"));
        assertEquals("Close", block.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        block.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void aLicenceMessageIsShownBeforeMain() throws Exception {
        activated();
        LoginActivity login = openLogin();
        loginCall(login, "expiring", "expiring@123");
        AlertDialog warning = waitForAlert();
        assertEquals("Your licence expires in 5 days. Please renew it to keep tracking.", message(warning));
        // Main is not started until the warning is acknowledged. The default screen 1243 differs
        // from admin's 1258, which shows that the session was written from this account's reply.
        assertNull(shadowOf(login).getNextStartedActivity());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1243, session().getDefaultScreenId());
    }

    @Test
    public void onlyTickedAccountsAreRememberedAndPickingOneFillsItsPassword() throws Exception {
        activated();
        LoginActivity first = openLogin();
        ((CheckBox) first.findViewById(R.id.checkbox_remember)).setChecked(true);
        loginCall(first, "admin", "admin@123");
        waitForStartedActivity(first);
        // Clearing the session between logins makes each later openLogin start logged out, instead
        // of trying the stored session as the last test shows.
        session().clearSession();
        LoginActivity second = openLogin();
        loginCall(second, "viewer", "viewer@123");
        waitForStartedActivity(second);
        session().clearSession();

        LoginActivity login = openLogin();
        AutoCompleteTextView user = login.findViewById(R.id.edUsername);
        assertEquals(1, new AutoCorrectStore(login).getAll().size());
        // Typing "ad" lists the remembered admin account; picking it, as from the drop-down:
        ((ArrayAdapter<?>) user.getAdapter()).getFilter().filter("ad");
        // The adapter's filter runs asynchronously, so the test waits until it has narrowed the
        // list to the single remembered match.
        waitUntil(() -> user.getAdapter().getCount() == 1);
        user.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("admin", user.getText().toString());
        // Picking the remembered account fills in its stored password.
        assertEquals("admin@123", text(login, R.id.edPassword));
    }

    @Test
    public void aStoredSessionStaysBehindTheLicenceAndChangeServerForgetsIt() throws Exception {
        activated();
        LoginActivity first = openLogin();
        loginCall(first, "admin", "admin@123");
        waitForStartedActivity(first);
        // The recorded request object is kept, so the assertSame below proves that auto-login
        // recorded no new doLogin.
        Map<String, String> loginRequest = server.lastRequest("doLogin");

        // Auto-login with the stored session is guarded by the licence check too.
        LoginActivity again = openLogin();
        assertEquals(again.getString(R.string.licence_expired), message(waitForAlert()));
        idle();
        assertSame(loginRequest, server.lastRequest("doLogin"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.card_view).getVisibility());

        // Change server starts Activation and finishes this screen. It clears login, activation
        // and the stored base URL, so the next start has no server at all.
        again.findViewById(R.id.tv_change_server).performClick();
        assertEquals(Activation.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertFalse(session().isLoggedIn());
        assertFalse(session().isActivated());
        assertNull(session().getBaseUrl());
    }
}
