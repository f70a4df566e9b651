package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in web service (stubs/) once per run, resets its state before each test, and
 * drives the app from its launcher the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String STUB = "https://travel-api.example/stub/";
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (listening())
            return;
        String target = System.getProperty("stub.dir", "target");
        server = new ProcessBuilder("java", "-cp", target + "/stub-classes" + File.pathSeparator + target + "/stub-lib/json-20240303.jar",
                "ipsrvc.Server", target + "/stub.p12", "changeit", new File(target).getParent() + "/stubs/seed.json")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening"))
            System.out.println(line);
        if (line == null)
            fail("stand-in server did not start");
        new Thread(() -> out.lines().forEach(System.out::println)).start();
    }

    static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Before
    public void resetServer() throws Exception {
        Asynch_GET.fetch(STUB + "reset", "GET", null);
    }

    /** The stand-in's whole state, for reading what a job left there. */
    static JSONObject serverState() throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(STUB + "state").openStream(), "UTF-8"))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null)
                text.append(line);
            return new JSONObject(text.toString());
        }
    }

    /** Runs the main looper (and the clock) until the condition holds, while requests finish in the background. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Waits for the activity to start another one, then starts that one as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    static Activity launch() throws Exception {
        Intent intent = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.pelvonex.sstravelapplication");
        assertNotNull(intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app and signs in through the login screen; returns the screen reached. */
    static <T extends Activity> T signIn(String user, String password) throws Exception {
        Activity login = follow(launch());
        ((TextView) login.findViewById(R.id.userid)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signin).performClick();
        return follow(login);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(toast()));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible views under root, in order. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
