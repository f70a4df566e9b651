package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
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

    /** The stand-in's whole state, for reading what a test left there. */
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

    /** Runs what the main looper has queued (dialog button clicks arrive as messages). */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the activity to start another one and returns its Intent. */
    static Intent started(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to start another one, then starts that one as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = started(from);
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Clicks a home_screen entry and returns the screen it opens. */
    static <T extends Activity> T open(Activity home, int entry) throws Exception {
        home.findViewById(entry).performClick();
        T screen = follow(home);
        View list = screen.findViewById(R.id.list);
        if (list instanceof ListView)
            waitUntil(() -> ((ListView) list).getAdapter() != null && ((ListView) list).getAdapter().getCount() > 0);
        return screen;
    }

    /** Finishes the screen opened for a result and hands its result back to the caller. */
    static void returnTo(Activity caller, Activity opened) {
        assertTrue(opened.isFinishing());
        shadowOf(caller).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication()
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

    /** Clicks the button with this label on the newest showing dialog that has one, whichever AlertDialog class it is. */
    static void press(String label) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                        : dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : null;
                if (dialog.isShowing() && button != null && label.contentEquals(button.getText())) {
                    button.performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog with a button " + label);
    }

    /** Clicks the button and confirms with Yes. */
    static void submit(View button) {
        button.performClick();
        press("Yes");
    }

    /** Picks the year in the year picker that the button opens. */
    static void pickYear(View yearButton, int year) {
        yearButton.performClick();
        Dialog picker = latestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(year);
        picker.findViewById(R.id.button1).performClick();
        idle();
    }

    /** Sets the date (month 1-12) in the open DatePickerDialog and confirms it. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into a suggestion field, waits for the server's suggestions and picks the first one that holds the text. */
    static String pick(AutoCompleteTextView field, String typed) throws Exception {
        field.setText(typed);
        String[] hit = new String[1];
        waitUntil(() -> {
            ListAdapter a = field.getAdapter();
            try {
                for (int i = 0; i < a.getCount(); i++)
                    if (a.getItem(i).toString().toLowerCase().contains(typed.toLowerCase()))
                        return (hit[0] = a.getItem(i).toString()) != null;
            } catch (NullPointerException noListYet) {
            }
            return false;
        });
        field.setText(hit[0], false);
        return hit[0];
    }

    /** Waits for the spinner's list from the server, then selects the entry as a user does. */
    static void select(Spinner spinner, String entry) throws Exception {
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).equals(entry))
                spinner.setSelection(i);
        waitUntil(() -> entry.equals(spinner.getSelectedItem()));
    }

    /** Adds a journey on today's date; a FLIGHT is 6E551 at 07:40 for 4300. */
    static void addJourney(View add, String from, String to, String mode) {
        add.performClick();
        journeyDialog(from, to, null, mode);
    }

    /** Fills the open journey dialog (null leaves a field as it is) and saves it. */
    static void journeyDialog(String from, String to, Calendar date, String mode) {
        Dialog dialog = latestDialog();
        idle();
        if (from != null)
            ((TextView) dialog.findViewById(R.id.from)).setText(from);
        if (to != null)
            ((TextView) dialog.findViewById(R.id.to)).setText(to);
        if (date != null) {
            dialog.findViewById(R.id.date_img).performClick();
            shadowOf((DatePickerDialog) latestDialog()).getOnDateSetListenerCallback()
                    .onDateSet(null, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
        if (mode != null) {
            Spinner modes = dialog.findViewById(R.id.mode);
            for (int i = 0; i < modes.getCount(); i++)
                if (modes.getItemAtPosition(i).equals(mode))
                    modes.setSelection(i);
            idle();
        }
        if ("FLIGHT".equals(mode)) {
            ((TextView) dialog.findViewById(R.id.fno)).setText("6E551");
            ((TextView) dialog.findViewById(R.id.ftime)).setText("07:40");
            ((TextView) dialog.findViewById(R.id.flightamt)).setText("4300");
        }
        dialog.findViewById(R.id.submit).performClick();
    }

    /** The shown bottom sheet with this id on the host (the newest one if several), once its rows are drawn. */
    static LiveTrackingFragment sheet(AppCompatActivity host, int id) throws Exception {
        LiveTrackingFragment[] found = new LiveTrackingFragment[1];
        waitUntil(() -> {
            for (Fragment fragment : host.getSupportFragmentManager().getFragments())
                if (fragment instanceof LiveTrackingFragment && ((LiveTrackingFragment) fragment).id == id && fragment.isAdded()
                        && !fragment.isRemoving() && ((LiveTrackingFragment) fragment).listView != null)
                    found[0] = (LiveTrackingFragment) fragment;
            return found[0] != null;
        });
        return found[0];
    }

    /** Row i of the list as its adapter draws it (a list with header views counts from its first row). */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /** Each row of the list, as the texts of these views joined by spaces. */
    static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++)
            out.add(text(row(list, i), ids));
        return out;
    }

    /** The texts of these views under root, joined by spaces. */
    static String text(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids)
            out.append(out.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        return out.toString();
    }

    static String text(TextView... views) {
        StringBuilder out = new StringBuilder();
        for (TextView view : views)
            out.append(out.length() > 0 ? " " : "").append(view.getText());
        return out.toString();
    }

    static String text(JSONObject json, String... keys) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String key : keys)
            out.append(out.length() > 0 ? " " : "").append(json.getString(key));
        return out.toString();
    }

    /** Signs in as Priya (TAF2001 has a statement, TAF2002 has none) and opens My Statements. */
    static statement_info_all myStatements() throws Exception {
        Activity home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.my_statements).performClick();
        statement_info_all all = follow(home);
        waitUntil(() -> all.list.getAdapter() != null);
        return all;
    }

    /** Lays the list out and returns the row showing this TAF number, or null. */
    static View row(RecyclerView list, String taf) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.tafno)).getText().toString().equals(taf))
                return list.getChildAt(i);
        return null;
    }

    /** Opens Priya's statement of this TAF from My Statements and waits for it to load. */
    static statement_info openStatement(String taf) throws Exception {
        statement_info_all all = myStatements();
        waitUntil(() -> row(all.list, taf) != null);
        row(all.list, taf).findViewById(R.id.l1).performClick();
        statement_info s = follow(all);
        waitUntil(() -> ((TextView) s.findViewById(R.id.emp_name)).getText().toString().equals("Priya Nair"));
        return s;
    }

    /** The stored login (status, email, department, user, password), or null. */
    static String[] storedLogin() {
        Cursor c = new database(RuntimeEnvironment.getApplication()).showlogin();
        try {
            if (!c.moveToLast())
                return null;
            return new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
        } finally {
            c.close();
        }
    }

    /** The stand-in's record in this table whose key has this value, or null. */
    static JSONObject record(String table, String key, String value) throws Exception {
        JSONArray all = serverState().getJSONArray(table);
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString(key).equals(value))
                return all.getJSONObject(i);
        return null;
    }

    static JSONObject taf(String tid) throws Exception {
        return record("tafs", "tid", tid);
    }

    static JSONObject statement(String tafNo) throws Exception {
        return record("statements", "taf_no", tafNo);
    }

    static JSONObject employee(String empNo) throws Exception {
        return record("employees", "emp_no", empNo);
    }

    /** The TAF's journeys as "from>to mode booking status". */
    static List<String> journeys(JSONObject taf) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < taf.getJSONArray("journeys").length(); i++)
            out.add(text(taf.getJSONArray("journeys").getJSONObject(i), "from_loc", "to_loc", "mode_of_trvl", "booking_det", "sts")
                    .replaceFirst(" ", ">"));
        return out;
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
