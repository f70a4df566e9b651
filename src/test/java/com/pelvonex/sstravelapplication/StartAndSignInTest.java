/*
 * Covers the splash screen's start sequence and the login screen. This includes signing in, the
 * stored login that lets the next start skip login, the version check with its update dialog, and
 * the retry icon shown when the network is absent or a request fails. Network failure is made in
 * two ways: by clearing the active NetworkInfo on Robolectric's ConnectivityManager shadow, and by
 * replacing the JVM's default ProxySelector so that requests to one endpoint fail on the way. Each
 * test that changes either one restores it, as the finally blocks do, since later requests in the
 * run would fail too.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** splash_scrn's version check, auto sign-in and retry; login's sign-in and its checks. */
public class StartAndSignInTest extends AppTestBase {

    @Test
    public void signInStoresLoginAndNextStartSignsInAgain() throws Exception {
        Activity home = signIn("priya.nair", "priya123");
        assertEquals(home_screen.class, home.getClass());
        assertEquals("Login Successful", toast());
        // A successful sign-in stores the login as these five strings, which the next start uses.
        assertArrayEquals(new String[] {"1", "priya.nair@example.com", "Sales", "priya.nair", "priya123"}, storedLogin());

        Activity splash = launch();
        assertEquals(home_screen.class, follow(splash).getClass());
        // The splash finishes itself after it forwards to home.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginChecksFieldsCredentialsAndOffersExit() throws Exception {
        login login = follow(launch());
        TextView user = login.findViewById(R.id.userid), pass = login.findViewById(R.id.password);
        View signin = login.findViewById(R.id.signin);
        // Checks run in order: user id, then password, then the credentials with the server.
        signin.performClick();
        assertEquals("Enter User ID", toast());
        user.setText("priya.nair");
        signin.performClick();
        assertEquals("Enter Password", toast());
        pass.setText("wrong");
        signin.performClick();
        // Wrong credentials are only known after the server answers, so the test waits; afterwards
        // no login is stored and no screen is started.
        waitForToast("Check Login Credentials");
        assertNull(storedLogin());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.lock_close).performClick();
        // Masking with TYPE_MASK_VARIATION compares only the variation bits, because the input
        // type also carries the class bits.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals(View.VISIBLE, login.findViewById(R.id.lock_open).getVisibility());
        login.findViewById(R.id.lock_open).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType() & InputType.TYPE_MASK_VARIATION);

        // a worker signs in with user = password = employee number
        login.findViewById(R.id.non_ldap).performClick();
        user.setText("E1005");
        pass.setText("E1005");
        signin.performClick();
        assertEquals(home_screen.class, follow(login).getClass());
        // Index 3 of the stored login is the user name.
        assertEquals("E1005", storedLogin()[3]);

        // Back on login asks before exiting: the negative button keeps the activity and the
        // positive one finishes it.
        login.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wish to exit application?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void oldVersionShowsUpdateDialogAndRetries() throws Exception {
        signIn("priya.nair", "priya123");
        Asynch_GET.fetch(STUB + "versions", "GET", null); // the stand-in now accepts no version
        Activity splash = launch();
        // The wait requires the update button, so it skips any other dialog that may be the latest
        // while the check runs.
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.update) != null);
        Dialog update = latestDialog();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.refresh_icon).getVisibility());
        update.findViewById(R.id.update).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens this package's store page through the market scheme.
        assertEquals("market://details?id=com.pelvonex.sstravelapplication", store.getDataString());
        // Taking the old-version path clears the login stored by the earlier sign-in.
        assertNull(storedLogin());

        resetServer(); // accepted again: the retry icon checks once more and goes on to login
        splash.findViewById(R.id.refresh_icon).performClick();
        assertEquals(login.class, follow(splash).getClass());
    }

    @Test
    public void noNetworkShowsRetryIconThatRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original NetworkInfo is kept so that the network can be restored later in the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch();
        View retry = splash.findViewById(R.id.refresh_icon);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("Check Internet Connectivity", toast());
        // With no network the progress bar is hidden and no screen is started.
        assertEquals(View.GONE, splash.findViewById(R.id.pb).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        // Retrying hides the icon at once, before the new check runs.
        assertEquals(View.GONE, retry.getVisibility());
        failConnections("android_version"); // a version check that fails on the way offers the retry too
        try {
            waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        } finally {
            failConnections(null);
        }
        // After the version check fails, the progress bar is hidden again, as it is when there is
        // no network.
        assertEquals(View.GONE, splash.findViewById(R.id.pb).getVisibility());
        retry.performClick();
        assertEquals(login.class, follow(splash).getClass());
    }

    @Test
    public void signInAgainThatFailsOnTheWayKeepsTheLoginAndRetries() throws Exception {
        signIn("priya.nair", "priya123");
        // Only paths containing verify_user fail, so the version check still passes and the
        // failure hits the automatic sign-in.
        failConnections("verify_user");
        Activity splash = launch();
        View retry = splash.findViewById(R.id.refresh_icon);
        try {
            waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        } finally {
            failConnections(null);
        }
        assertEquals("Issue in connecting with Server", toast());
        // The failed sign-in keeps the stored login, so the retry can sign in with it.
        assertEquals("priya.nair", storedLogin()[3]);
        retry.performClick();
        assertEquals(home_screen.class, follow(splash).getClass());
    }

    /**
     * Captured once when the class loads, before any test replaces the default, so
     * failConnections(null) can restore it.
     */
    static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** Sends the app's requests to this endpoint through the stand-in as if it were a proxy, so that they fail on the way; null ends it. */
    static void failConnections(String endpoint) {
        ProxySelector.setDefault(endpoint == null ? DIRECT : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPath().contains(endpoint) ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 443)) : Proxy.NO_PROXY);
            }

            // Nothing is recorded here, so the failure shows up only in the request itself.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
