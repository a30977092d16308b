/*
 * Covers the Activation screen, where a typed server name is sent to the server. A good reply
 * stores the server in the session and opens login, and any failure leaves the toast and a closed
 * progress dialog. The tests cover a known name, blank, unknown and offline names, a reply without
 * SERVERURL, unreachable addresses with and without a live fallback, and a stored server that
 * skips the screen. They point the static ApiConfig.BASE_URL, ApiConfig.FALLBACK_URLS and
 * SessionManager.client at local servers, so these values carry across the calls inside a test.
 */
package com.taltator.flitrack.vts.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.tracking.core.data.network.SessionManager;
import base.http.app.api.ApiConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivationTest extends AppTestCase {

    /**
     * Built on the first activate call and reused, so later attempts in one test act on the same
     * screen and its dialogs.
     */
    private Activation activation;

    private void activate(String name) {
        if (activation == null) {
            activation = Robolectric.buildActivity(Activation.class).setup().get();
        }
        // Clears earlier toasts so that an assertion only sees the message from this attempt.
        ShadowToast.reset();
        ((TextView) activation.findViewById(R.id.edActivationKey)).setText(name);
        activation.findViewById(R.id.btnActive).performClick();
        idle();
    }

    /**
     * After the message, the failure must have closed the progress dialog, stored no activation
     * and started no screen.
     */
    private void waitForMessage(int message) {
        String expected = activation.getString(message);
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("progress left up", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(session().isActivated());
        assertNull(shadowOf(activation).getNextStartedActivity());
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the screens under test report no connection, as the offline
        // cases show.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void activatingAKnownServerStoresItAndOpensLogin() {
        // The spaces around the name must be trimmed by the screen, since this attempt succeeds.
        activate(" fleet ");
        Intent next = waitForStartedActivity(activation);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activation.isFinishing());
        assertTrue(session().isActivated());
        assertEquals("Fleet Tracking Server", session().getConnectedServer());
        // Later requests go to the URL the server named, not to the first address.
        assertEquals(server.url() + "fleet/", session().getBaseUrl());
        assertEquals("254693942392", session().getSenderId());

        // Passing the intent that Activation started gives login the same extras it would get on a
        // device.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("Connected to Fleet Tracking Server", text(login, R.id.tv_connected_to));
    }

    @Test
    public void emptyUnknownOrOfflineNamesShowTheirMessage() {
        activate("   ");
        assertEquals(activation.getString(R.string.please_enter_server_name), ShadowToast.getTextOfLatestToast());
        // A blank name must be rejected before any getToConnectStatus request is sent.
        assertNull(server.lastRequest("getToConnectStatus"));

        activate("nosuch");
        waitForMessage(R.string.invalid_server_name);

        goOffline();
        activate("demo");
        // Checked right after activate, with no polling, because the offline check happens before
        // any request.
        assertEquals(activation.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(session().isActivated());
    }

    @Test
    public void aBrokenReplyOrNoServerEndsTheProgressWithAMessage() throws Exception {
        // A server whose reply lacks SERVERURL.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"SUCCESS\",\"data\":[{\"SERVERNAME\":\"Half\",\"IPADDRESS\":\"x\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        String brokenUrl = "http://" + broken.getAddress().getAddress().getHostAddress() + ":"
                + broken.getAddress().getPort() + "/";
        // Both the first address and the only fallback point at the broken server, so the bad
        // reply is the only one the screen can get.
        ApiConfig.BASE_URL = brokenUrl;
        ApiConfig.FALLBACK_URLS = new String[]{brokenUrl};
        activate("demo");
        waitForMessage(R.string.oops_something_wrong_server);

        // Nothing answers at the first address nor at the fallback.
        broken.stop(0);
        SessionManager.client = null;
        activate("demo");
        waitForMessage(R.string.oops_something_wrong_server);

        // A fallback that answers is used when the first address doesn't.
        ApiConfig.FALLBACK_URLS = new String[]{server.url()};
        activate("demo");
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(activation).getComponent().getClassName());
        assertEquals("Demo Tracking Server", session().getConnectedServer());
    }

    @Test
    public void aStoredServerGoesStraightToLoginAndNoInternetCloses() {
        activated();
        // With a server already stored, setup alone forwards to login and closes the screen, with
        // nothing typed.
        Activation again = Robolectric.buildActivity(Activation.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        goOffline();
        // The server stays stored, yet offline the screen still closes without opening login.
        Activation offline = Robolectric.buildActivity(Activation.class).setup().get();
        assertEquals(offline.getString(R.string.please_turn_on_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
