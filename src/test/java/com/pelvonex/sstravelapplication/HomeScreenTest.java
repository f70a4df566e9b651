package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Job A6 and home_screen (issue 5): its entries, the Open TAF sheet, the statement sheets, dark mode. */
public class HomeScreenTest extends AppTestBase {
    static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    /**
     * AppCompatDelegate keeps the running activities in a static set that outlives a test, and a night
     * mode change recreates them all; a new process starts with none.
     */
    @Before
    public void newProcess() throws Exception {
        Field active = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        active.setAccessible(true);
        ((Collection<?>) active.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @After
    public void endProcess() throws Exception {
        newProcess();
    }

    @Test
    public void entriesStartTheirScreensWithTheExtrasTheyRead() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        String mail = "priya.nair@example.com";
        Intent next = open(home, R.id.new_taf, new_travel_application.class);
        assertEquals("E1004", next.getStringExtra("emp_no"));
        assertEquals("Sales", next.getStringExtra("emp_dept"));
        assertEquals(mail, open(home, R.id.onbehalf, travel_onbehalf_of.class).getStringExtra("eid"));
        next = open(home, R.id.taf_status, taf_status_list.class);
        StringBuilder rows = new StringBuilder();
        JSONArray tafs = new JSONArray(next.getStringExtra("maindata"));
        for (int i = 0; i < tafs.length(); i++)
            rows.append(tafs.getJSONObject(i).getString("tid")).append(':').append(tafs.getJSONObject(i).getString("manager1")).append(' ');
        assertEquals("T1001:Approval Pending T1002:Approved T1003:Request Denied ", rows.toString());
        assertEquals(YEAR, next.getStringExtra("year"));
        assertEquals("0", next.getStringExtra("tafno"));
        assertEquals(mail, next.getStringExtra("email"));
        open(home, R.id.approval_taf, Approval_taf.class);
        next = open(home, R.id.additional_advance, Additional_Advance.class);
        assertEquals("[]", next.getStringExtra("json"));
        assertEquals(mail, next.getStringExtra("email"));
        assertEquals(mail, open(home, R.id.my_statements, statement_info_all.class).getStringExtra("eid"));
        open(home, R.id.stmt_approvals, statement_approval_list.class);
        open(home, R.id.gst_info, GST_information.class);
        assertEquals(mail, open(home, R.id.edit_profile, Edit_profile.class).getStringExtra("empemail"));

        home.findViewById(R.id.stmt_submitted).performClick();
        LiveTrackingFragment sheet = sheet(home, null);
        assertEquals(1, count(sheet));
        assertEquals("TAF2001 " + YEAR + " Pending Not Required NA", row(sheet, 0, R.id.tafno, R.id.yot, R.id.app1, R.id.app2, R.id.account));
    }

    @Test
    public void managerSeesAdditionalAdvancesAndApprovedStatements() throws Exception {
        home_screen home = signIn("rahul.sharma", "rahul123");
        JSONObject request = new JSONArray(open(home, R.id.additional_advance, Additional_Advance.class).getStringExtra("json")).getJSONObject(0);
        assertEquals("TAF2001 1500", request.getString("taf_no") + " " + request.getString("new_amt"));
        home.findViewById(R.id.stmt_approved).performClick();
        LiveTrackingFragment sheet = sheet(home, null);
        assertEquals(1, count(sheet));
        assertEquals("TAF2003 " + YEAR + " T1006 Manoj Patil", row(sheet, 0, R.id.tafno, R.id.yot, R.id.tid, R.id.empno));
    }

    @Test
    public void openTafSheetListsTheYearsTafsSearchesAndChangesYear() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.open_taf).performClick();
        LiveTrackingFragment sheet = sheet(home, null);
        assertEquals(5, count(sheet));
        assertEquals("TAF2002 Customer Visit Hyderabad", row(sheet, 4, R.id.refno, R.id.purpose, R.id.travel_loc));

        ((SearchView) sheet.getView().findViewById(R.id.listSearch)).setQuery("T1002", true);
        sheet = sheet(home, sheet);
        assertEquals(1, count(sheet));
        assertEquals("For Training Mumbai", row(sheet, 0, R.id.purpose, R.id.travel_loc));
        ListView list = sheet.getView().findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Edit_TAF.class.getName(), edit.getComponent().getClassName());
        assertEquals("T1002", new JSONObject(edit.getStringExtra("jsondata")).getString("tid"));
        assertEquals(YEAR, edit.getStringExtra("yeardata"));

        sheet.getView().findViewById(R.id.year).performClick();
        Dialog picker = latestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(Integer.parseInt(YEAR) - 1);
        picker.findViewById(R.id.button1).performClick();
        sheet = sheet(home, sheet);
        assertEquals(1, count(sheet));
        assertEquals("TAF1950 Branch Visit Delhi", row(sheet, 0, R.id.refno, R.id.purpose, R.id.travel_loc));
    }

    @Test
    public void darkModeIsStoredAndAppliedAtTheNextStart() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.dark_mode).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        home = restart();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(((CompoundButton) home.findViewById(R.id.dark_mode)).isChecked());
        home.findViewById(R.id.dark_mode).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        home = restart();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(((CompoundButton) home.findViewById(R.id.dark_mode)).isChecked());
    }

    /** The running screens settle, then the app starts again in a new process, with its stored login. */
    home_screen restart() throws Exception {
        ShadowLooper.idleMainLooper();
        newProcess();
        return follow(launch());
    }

    /** Clicks a home_screen entry and returns the Intent it starts, checking the screen it names. */
    static Intent open(Activity home, int entry, Class<?> screen) throws Exception {
        home.findViewById(entry).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for a sheet other than old to be shown on host. */
    static LiveTrackingFragment sheet(AppCompatActivity host, LiveTrackingFragment old) throws Exception {
        LiveTrackingFragment[] shown = new LiveTrackingFragment[1];
        waitUntil(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments())
                if (f instanceof LiveTrackingFragment && f != old && f.getView() != null)
                    shown[0] = (LiveTrackingFragment) f;
            return shown[0] != null;
        });
        return shown[0];
    }

    static int count(LiveTrackingFragment sheet) {
        return ((ListView) sheet.getView().findViewById(R.id.list)).getAdapter().getCount();
    }

    /** The texts of the given views in the sheet's row i, as the sheet draws it. */
    static String row(LiveTrackingFragment sheet, int i, int... ids) {
        ListView list = sheet.getView().findViewById(R.id.list);
        View row = list.getAdapter().getView(i, null, list);
        StringBuilder out = new StringBuilder();
        for (int id : ids)
            out.append(out.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        return out.toString();
    }
}
