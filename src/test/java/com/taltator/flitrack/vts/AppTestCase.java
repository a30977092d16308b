/*
 * Base class for Robolectric tests: @Before methods reset state before each test and @After stops
 * the server afterwards. Tests reach MainActivity through activated() and loginToMain(). Because
 * server replies arrive on OkHttp threads, waitUntil and the waitFor helpers idle the main looper
 * in a loop until a reply has been delivered. texts() then reads back what the app shows.
 */
package com.taltator.flitrack.vts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.main.LoginActivity;
import com.taltator.flitrack.vts.main.MainActivity;
import com.taltator.flitrack.vts.roomdatabase.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.tracking.core.data.network.SessionManager;
import base.http.app.api.ApiConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement on a free port for each test, points the app's server setting at it, and
 * clears what the app keeps in static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A new server for each test; subclasses change its data with edit, or stop it, to make loads
     * fail.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        ApiConfig.BASE_URL = server.url();
        ApiConfig.FALLBACK_URLS = new String[]{server.url()};
        // The singleton, its client and its server URL are cleared, so the next session() call
        // cannot return the previous test's instance, which would point at an old port.
        SessionManager.instance = null;
        SessionManager.client = null;
        SessionManager.serverUrl = null;
        // screenInfo gets a new empty list while screenMap is cleared in place; tests read
        // screenInfo after login to check rights.
        AppConstants.screenInfo = new ArrayList<>();
        AppConstants.screenMap.clear();
        // AppDatabase keeps its instance in a static field that is set to null by reflection, so
        // no database from the previous test is reused.
        Field database = AppDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
    }

    /**
     * ButterKnife's click listeners ignore clicks until a main-thread message enables them again; the
     * looper reset between tests drops that message, so a click ending one test would block the next.
     */
    @Before
    public void enableButterKnifeClicks() throws Exception {
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so setting it on null changes it for every listener at once.
        enabled.set(null, true);
    }

    @After
    public void stopServer() {
        // @After runs even when the test fails, so the server is always stopped.
        server.stop();
    }

    protected SessionManager session() {
        // Not cached: each call goes through getInstance, so it sees whatever instance the app has
        // made since startServer cleared it.
        return SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores the server as Activation does after the server named it. */
    protected void activated() {
        session().setBaseUrl(server.url());
        session().saveServerDetails("demo", "Demo Server", "127.0.0.1", "1234567890");
    }

    /**
     * Logs in as the login screen does behind its licence check (its guarded login call), and returns the
     * screen Login opens with the session it stored.
     */
    protected MainActivity loginToMain(String user, String password) throws Exception {
        // Must come before any activity is built, because setup() runs onCreate straight away.
        activated();
        // setup() takes the activity through create, start and resume.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        loginCall(login.get(), user, password);
        // Waits until Login starts its next screen; if login never succeeds, the test fails after
        // 10 s.
        Intent next = waitForStartedActivity(login.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so MainActivity is built from the captured
        // Intent, which keeps any extras Login put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the callbacks Main posted during start-up before the test looks at it.
        idle();
        return main;
    }

    /** Types the credentials and makes the login call the login button reaches once the licence check passes. */
    protected void loginCall(LoginActivity login, String user, String password) throws Exception {
        ((TextView) login.findViewById(com.taltator.finder.vts.R.id.edUsername)).setText(user);
        ((TextView) login.findViewById(com.taltator.finder.vts.R.id.edPassword)).setText(password);
        // Both the EditTexts and the fields are filled, so the values agree whichever of them
        // doLogin reads.
        setField(login, "username", user);
        setField(login, "password", password);
        // getDeclaredMethod finds the method whatever its access, and setAccessible lets invoke
        // call it. An exception inside doLogin comes out wrapped in InvocationTargetException.
        Method doLogin = LoginActivity.class.getDeclaredMethod("doLogin");
        doLogin.setAccessible(true);
        doLogin.invoke(login);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField searches only the runtime class of target, not its superclasses, so a
        // field declared in a parent class throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper; tasks posted for later stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is 10 s of real time, not looper time, because replies come from real
        // threads; so the loop sleeps for real between checks.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idles before checking, so callbacks a reply has posted run before the condition is
            // tested.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }

    /** Waits until no server call is under way, then runs the callbacks its replies posted. */
    protected static void waitForReplies() {
        // SessionManager.client is read directly, so an earlier request in this test must have
        // created it; its call factory is cast to OkHttpClient to reach the dispatcher.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) SessionManager.client.callFactory()).dispatcher();
        waitUntil(() -> calls.runningCallsCount() == 0);
        // When no call is left running, the callbacks of the replies may still wait on the looper,
        // hence this last idle().
        idle();
    }

    protected static Intent waitForStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array holds the Intent because a lambda cannot assign a local.
        // getNextStartedActivity removes what it returns, so the first non-null Intent must be
        // kept then.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String waitForToast() {
        // Any toast shown earlier in the same test also ends this wait, since the latest toast
        // text stays until it is reset.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a dialog shows and returns the latest one. */
    protected static Dialog waitForDialog() {
        // A dialog that was shown and then dismissed does not end the wait; only one that is
        // showing does.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, joined by newlines. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // INVISIBLE and GONE views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditTexts and Buttons are TextViews too, so their text is collected. Each text ends with
        // a newline, e.g. labels A and B give "A\nB\n".
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
