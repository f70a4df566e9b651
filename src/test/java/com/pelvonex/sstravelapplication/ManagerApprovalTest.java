/*
 * Signs in as managers against the seeded server and drives the TAF approval list, its detail
 * screen and the additional-advance screen. Each result is checked both on screen and in the
 * server's stored TAF records. A decision goes from the detail screen's accept or reject button.
 * decide then waits for the detail to finish and puts the list through pause and resume so that it
 * reloads. Advance edits go through an AlertDialog whose first two children are the amount and
 * remark fields. journey and advance index into a TAF's journeys and advances arrays in the
 * server's stored order.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Approving or rejecting a TAF and changing its advance, and additional advances, signed in as a manager. */
public class ManagerApprovalTest extends AppTestBase {
    @Test
    public void approveRejectAndChangeAdvance() throws Exception {
        // Rahul is the level-1 manager of Priya, whose T1001 waits for him.
        Activity home = signIn("rahul.sharma", "rahul123");
        Approval_taf list = open(home, R.id.approval_taf);
        // The rows are the TAFs waiting for this manager at level 1, in the order the server
        // returns them.
        assertEquals(List.of("T1001 " + YEAR + " Priya Nair E1004 Bengaluru 2 2000", "T1007 " + YEAR + " Manoj Patil E1005 Nagpur 2 2500"), rows(list.listView, R.id.tid, R.id.travelyr, R.id.ename, R.id.enos, R.id.location, R.id.nosday, R.id.advance));
        Approvaltaf_detail detail = openRow(list, 0);
        assertEquals("Priya Nair Chennai 9800000004", text(detail.empname, detail.emploc, detail.empMobil));

        // The detail button opens a sheet with one row per journey of the TAF; a non-flight
        // journey shows NA/NA/NA in the flight column.
        detail.detail.performClick();
        assertEquals(List.of("T1001 Chennai Bengaluru " + YEAR + "-06-10 BUS NA/NA/NA", "T1001 Bengaluru Chennai " + YEAR + "-06-11 BUS NA/NA/NA"),
                rows(sheet(detail, 5).listView, R.id.tid, R.id.from, R.id.to, R.id.dot, R.id.mot, R.id.flight));

        // taf_no is still "0": the manager may change the advance, and the screen shows the new amount.
        advanceDialog(detail, "2500", "Hotel costs fell");
        waitForToast("Received!");
        assertEquals("2500", detail.advance.getText().toString());
        // The new amount is checked on the server as well as on screen, so an update that only
        // changed the view would fail here.
        assertEquals("2500", taf("T1001").getString("adv_amt"));

        // Level-1 approval moves the journey to the level-2 queue, and the reloaded list no longer
        // holds T1001.
        decide(list, detail.accept);
        assertEquals("Waiting For Manager 2", journey("T1001", 0).getString("sts"));
        assertEquals(List.of("T1007"), rows(list.listView, R.id.tid));

        // Kavita, level-2 manager of Priya, now sees T1001 next to T1002: rejects one, approves the other.
        new database(home).delete();
        list = open(signIn("kavita.rao", "kavita123"), R.id.approval_taf);
        assertEquals(List.of("T1001", "T1002"), rows(list.listView, R.id.tid));
        // Position 1 is T1002, as the list asserted just above shows; a level-2 rejection sets its
        // journey status and drops it from the list.
        decide(list, openRow(list, 1).reject);
        assertEquals("Rejected by Manager 2", journey("T1002", 0).getString("sts"));
        assertEquals(List.of("T1001"), rows(list.listView, R.id.tid));
        decide(list, openRow(list, 0).accept);
        // Level-2 approval writes a status to the second journey and gives the TAF a number other
        // than "0". Once the list is reloaded it holds no rows.
        assertEquals("You Can Travel", journey("T1001", 1).getString("sts"));
        assertNotEquals("0", taf("T1001").getString("taf_no"));
        assertEquals(0, list.listView.getAdapter().getCount());
    }

    @Test
    public void advanceChangeNeedsAmountAndNoTafNumber() throws Exception {
        // Manoj added a journey to his approved TAF2004, which now waits for Rahul with its TAF number.
        Approval_taf list = open(signIn("rahul.sharma", "rahul123"), R.id.approval_taf);
        assertEquals(List.of("T1001", "T1007"), rows(list.listView, R.id.tid));
        Approvaltaf_detail detail = openRow(list, 0);
        advanceDialog(detail, "", "");
        // The empty amount is refused at once with a toast, so no waiting is needed here.
        assertEquals("Amount not entered", toast());
        // The first detail is finished so that the second row's detail opens on its own.
        detail.finish();
        detail = openRow(list, 1);
        // T1007 already has a TAF number, so the edit is refused. The next three asserts show that
        // neither the screen nor the server amounts change.
        advanceDialog(detail, "9000", "");
        assertEquals("TAF is generated, so advance cannot be edited", toast());
        assertEquals("2500", detail.advance.getText().toString());
        assertEquals("2000", taf("T1001").getString("adv_amt"));
        assertEquals("2500", taf("T1007").getString("adv_amt"));
    }

    @Test
    public void additionalAdvances() throws Exception {
        // Priya asks for more advance on TAF2001 and on TAF2002.
        Additional_Advance screen = open(signIn("rahul.sharma", "rahul123"), R.id.additional_advance);
        assertEquals(List.of("TAF2001 Priya Nair 8000 1500 Longer stay", "TAF2002 Priya Nair 3000 2000 Extra hotel nights"),
                rows(screen.listView, R.id.tafno, R.id.empname, R.id.totalamt, R.id.xtraamt, R.id.remark));

        // The detail button opens a sheet with TAF2002's advance history: the approved original
        // and the pending request.
        row(screen.listView, 1).findViewById(R.id.detail).performClick();
        assertEquals(List.of("TAF2002 3000 0 Approved", "TAF2002 2000 3000 Waiting For Approval"),
                rows(sheet(screen, 9).listView, R.id.tafno, R.id.adv, R.id.xtraamt, R.id.status));

        // An empty amount goes out as it is and is refused.
        row(screen.listView, 1).findViewById(R.id.editadvance).performClick();
        fillAdvanceDialog("", "");
        // This refusal arrives as a toast only after a wait, unlike the detail screen's local
        // check.
        waitForToast("Enter valid amount");
        // The refused request leaves the pending new_amt at 2000.
        assertEquals("2000", advance("T1005", 1).getString("new_amt"));
        row(screen.listView, 1).findViewById(R.id.editadvance).performClick();
        fillAdvanceDialog("2500", "Two more nights");
        waitForToast("Received!");
        assertEquals("2500", advance("T1005", 1).getString("new_amt"));

        // The screen replaces its adapter object when it reloads, so a change in adapter identity
        // shows the reload has happened.
        Object before = screen.listView.getAdapter();
        row(screen.listView, 1).findViewById(R.id.accept).performClick();
        waitUntil(() -> screen.listView.getAdapter() != before);
        assertEquals(List.of("TAF2001"), rows(screen.listView, R.id.tafno));
        assertEquals("Approved", advance("T1005", 1).getString("status"));
        // Approval adds the edited 2500 to the earlier 3000, giving an adv_amt of 5500.
        assertEquals("5500", taf("T1005").getString("adv_amt"));

        Object after = screen.listView.getAdapter();
        row(screen.listView, 0).findViewById(R.id.reject).performClick();
        waitUntil(() -> screen.listView.getAdapter() != after);
        assertEquals(0, screen.listView.getAdapter().getCount());
        assertEquals("Rejected", advance("T1004", 1).getString("status"));
        // A rejection leaves TAF2001's adv_amt at its earlier 8000.
        assertEquals("8000", taf("T1004").getString("adv_amt"));
    }

    static Approvaltaf_detail openRow(Approval_taf list, int position) throws Exception {
        // Clicks the row and returns the detail screen that the click starts.
        click(list.listView, position);
        return follow(list);
    }

    /** Accepts or rejects in the detail screen, which closes; the list screen comes back to the front and reloads. */
    static void decide(Approval_taf list, View button) throws Exception {
        // The button's context is the detail activity, which lets the test wait for that screen to
        // close.
        Activity detail = (Activity) button.getContext();
        Object before = list.listView.getAdapter();
        button.performClick();
        waitUntil(detail::isFinishing);
        // Only the toast's prefix is matched, so any further text after it still passes.
        assertTrue(toast().startsWith("Response Submitted Successfully!"));
        // Pause followed by resume imitates the list coming back to the front, which is when it
        // reloads. The wait then requires a new adapter object.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitUntil(() -> list.listView.getAdapter() != before);
    }

    static void advanceDialog(Approvaltaf_detail detail, String amount, String remark) throws Exception {
        detail.editadvance.performClick();
        fillAdvanceDialog(amount, remark);
    }

    static void fillAdvanceDialog(String amount, String remark) throws Exception {
        // Takes the most recent AlertDialog, so the caller must have opened the advance dialog
        // just before.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is a ViewGroup whose child 0 is the amount field and child 1
        // the remark field; the order matters.
        ViewGroup fields = (ViewGroup) org.robolectric.Shadows.shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(amount);
        ((EditText) fields.getChildAt(1)).setText(remark);
        // The positive button sends the entered amount and remark.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    static JSONObject journey(String tid, int i) throws Exception {
        // i indexes the journeys array of the TAF stored on the server for this tid.
        return taf(tid).getJSONArray("journeys").getJSONObject(i);
    }

    static JSONObject advance(String tid, int i) throws Exception {
        return taf(tid).getJSONArray("advances").getJSONObject(i);
    }
}
