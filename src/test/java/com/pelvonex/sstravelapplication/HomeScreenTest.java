/*
 * Checks home_screen: that each entry starts its screen with the extras that screen reads, what
 * the statement and Open TAF sheets list, and that the dark mode switch is stored and applied
 * again when the app starts anew. newProcess runs before and after every test; it empties
 * AppCompatDelegate's static set of active delegates and resets the default night mode, so
 * activities from one test cannot be recreated by another test's night mode change. restart reuses
 * newProcess in the middle of a test to start the app again. started clicks an entry and returns
 * the Intent it launched.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** home_screen: its entries, the Open TAF sheet, the statement sheets, dark mode. */
public class HomeScreenTest extends AppTestBase {
    /**
     * AppCompatDelegate keeps the running activities in a static set that outlives a test, and a night
     * mode change recreates them all; a new process starts with none.
     */
    @Before
    public void newProcess() throws Exception {
        // The set is a private static field, so it is read by reflection and cleared through the
        // Collection interface.
        Field active = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        active.setAccessible(true);
        ((Collection<?>) active.get(null)).clear();
        // setDefaultNightMode stores a process-wide default, so it is reset along with the set.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @After
    public void endProcess() throws Exception {
        // Resetting again afterwards keeps a night mode set here from reaching later test classes
        // in the same process.
        newProcess();
    }

    @Test
    public void entriesStartTheirScreensWithTheExtrasTheyRead() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        String mail = "priya.nair@example.com";
        Intent next = started(home, R.id.new_taf, new_travel_application.class);
        assertEquals("E1004", next.getStringExtra("emp_no"));
        assertEquals("Sales", next.getStringExtra("emp_dept"));
        assertEquals(mail, started(home, R.id.onbehalf, travel_onbehalf_of.class).getStringExtra("eid"));
        next = started(home, R.id.taf_status, taf_status_list.class);
        StringBuilder rows = new StringBuilder();
        // maindata holds the user's TAFs as a JSON array. The loop writes tid:manager1 followed by
        // a space for each TAF, so the expected string ends with a space.
        JSONArray tafs = new JSONArray(next.getStringExtra("maindata"));
        for (int i = 0; i < tafs.length(); i++)
            rows.append(tafs.getJSONObject(i).getString("tid")).append(':').append(tafs.getJSONObject(i).getString("manager1")).append(' ');
        assertEquals("T1001:Approval Pending T1002:Approved T1003:Request Denied ", rows.toString());
        assertEquals(YEAR, next.getStringExtra("year"));
        assertEquals("0", next.getStringExtra("tafno"));
        assertEquals(mail, next.getStringExtra("email"));
        started(home, R.id.approval_taf, Approval_taf.class);
        next = started(home, R.id.additional_advance, Additional_Advance.class);
        // Priya has no additional advance requests, so the extra is an empty array;
        // managerSeesAdditionalAdvancesAndApprovedStatements shows a request as a manager sees it.
        assertEquals("[]", next.getStringExtra("json"));
        assertEquals(mail, next.getStringExtra("email"));
        assertEquals(mail, started(home, R.id.my_statements, statement_info_all.class).getStringExtra("eid"));
        started(home, R.id.stmt_approvals, statement_approval_list.class);
        started(home, R.id.gst_info, GST_information.class);
        assertEquals(mail, started(home, R.id.edit_profile, Edit_profile.class).getStringExtra("empemail"));

        home.findViewById(R.id.stmt_submitted).performClick();
        // Entry stmt_submitted opens sheet 12, which lists the user's submitted statements with
        // the status of each approval.
        assertEquals(List.of("TAF2001 " + YEAR + " Pending Not Required NA"),
                rows(sheet(home, 12).listView, R.id.tafno, R.id.yot, R.id.app1, R.id.app2, R.id.account));
    }

    @Test
    public void managerSeesAdditionalAdvancesAndApprovedStatements() throws Exception {
        home_screen home = signIn("rahul.sharma", "rahul123");
        // For a manager, the json extra lists requests to review, and the first one raises
        // TAF2001's advance to 1500.
        JSONObject request = new JSONArray(started(home, R.id.additional_advance, Additional_Advance.class).getStringExtra("json")).getJSONObject(0);
        assertEquals("TAF2001 1500", request.getString("taf_no") + " " + request.getString("new_amt"));
        home.findViewById(R.id.stmt_approved).performClick();
        assertEquals(List.of("TAF2003 " + YEAR + " T1006 Manoj Patil"), rows(sheet(home, 13).listView, R.id.tafno, R.id.yot, R.id.tid, R.id.empno));
    }

    @Test
    public void openTafSheetListsTheYearsTafsSearchesAndChangesYear() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.open_taf).performClick();
        LiveTrackingFragment sheet = sheet(home, 1);
        // The current year has five TAFs, and the fifth row is TAF2002.
        assertEquals(5, sheet.listView.getAdapter().getCount());
        assertEquals("TAF2002 Customer Visit Hyderabad", rows(sheet.listView, R.id.refno, R.id.purpose, R.id.travel_loc).get(4));

        sheet.listSearch.setQuery("T1002", true);
        sheet = sheet(home, 1);
        assertEquals(List.of("For Training Mumbai"), rows(sheet.listView, R.id.purpose, R.id.travel_loc));
        click(sheet.listView, 0);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Edit_TAF.class.getName(), edit.getComponent().getClassName());
        // The tapped TAF travels as a JSON string in jsondata, together with the sheet's year in
        // yeardata.
        assertEquals("T1002", new JSONObject(edit.getStringExtra("jsondata")).getString("tid"));
        assertEquals(YEAR, edit.getStringExtra("yeardata"));

        pickYear(sheet.year_button, Integer.parseInt(YEAR) - 1);
        // Picking the previous year reloads the sheet with that year's only TAF.
        assertEquals(List.of("TAF1950 Branch Visit Delhi"), rows(sheet(home, 1).listView, R.id.refno, R.id.purpose, R.id.travel_loc));
    }

    @Test
    public void darkModeIsStoredAndAppliedAtTheNextStart() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.dark_mode).performClick();
        // The switch sets the process-wide night mode at once.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        home = restart();
        // After the restart the stored choice is applied again and the switch is shown checked,
        // and switching it off is kept across the next restart too.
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
        // idle lets the running screens finish any pending work, such as a recreate caused by a
        // night mode change, before the delegate set is cleared.
        idle();
        newProcess();
        // The launched screen goes on to home_screen without a new sign-in, and follow returns
        // that screen.
        return follow(launch());
    }

    /** Clicks a home_screen entry and returns the Intent it starts, checking the screen it names. */
    static Intent started(Activity home, int entry, Class<?> screen) throws Exception {
        home.findViewById(entry).performClick();
        // started(home) returns the Intent that the click started, which is then checked against
        // the expected screen class.
        Intent next = started(home);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
