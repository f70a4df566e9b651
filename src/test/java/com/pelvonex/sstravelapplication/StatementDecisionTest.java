/*
 * Drives the statement screens by clicking through the app and checks two things: what each screen
 * shows, and what the server records, read back with statement(). A click that starts a screen is
 * followed with follow(), which yields the started activity. loaded() then waits until the
 * complete view has filled its employee field, because the fields fill after the screen opens.
 * Manager-mode tests reach the complete view through openForDecision (home, approval list, row
 * button). Sheet tests reach it through openSheetRow. new database(home).delete() runs before the
 * steps of a second user in the same test.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The complete view of a statement, the manager approving or returning it, and sheets 12 and 13. */
public class StatementDecisionTest extends AppTestBase {

    @Test
    public void completeViewShowsTheWholeStatementReadOnly() throws Exception {
        // With no sign-in step, openStatement opens TAF2001 as its employee; the completeview
        // button leads to the read-only complete view checked below.
        statement_info info = openStatement("TAF2001");
        info.completeview.performClick();
        travel_expense_stmt_complete_view view = loaded(follow(info));
        assertEquals("Priya Nair (E1004)", view.employee.getText().toString());
        // The TAF line joins the TAF number, the trip id and the year with " / ".
        assertEquals("TAF TAF2001 / TID T1004 / " + YEAR, view.taf.getText().toString());
        assertEquals(YEAR + "-03-10 9:00 AM to " + YEAR + "-03-13 8:30 PM", view.period.getText().toString());
        // Each sector is one line of from / to / date / number of days, kept in the statement's
        // order.
        assertEquals("Chennai / Mumbai / " + YEAR + "-03-10 / 1\nMumbai / Pune / " + YEAR + "-03-11 / 2\nMumbai / Chennai / " + YEAR + "-03-13 / 1",
                view.sectors.getText().toString());
        // Each cost centre line is region / department / code / percentage; here 60 + 40 make the
        // full 100.
        assertEquals("Default / Own-Department / SSAL01 / 60\nSouth / Finance / SFIN01 / 40", view.cost.getText().toString());
        // An expense line is date / purpose / type / place / bill number / amount / attachment,
        // with NA when nothing is attached.
        assertEquals(YEAR + "-03-10 / For Conference / Hotel / Mumbai / HB4471 / 4200 / hotel_bill.pdf\n"
                + YEAR + "-03-11 / For Conference / Taxi/Local Conveyance / Pune / TX908 / 1800 / NA", view.expenses.getText().toString());
        assertTrue(view.remarks.getText().toString().startsWith("Please explain the taxi charges"));
        // Opened from the employee's statement, both decision buttons are hidden; in manager mode
        // Approve is visible, as checked in the next test.
        assertEquals(View.GONE, view.findViewById(R.id.approve).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.return_stmt).getVisibility());
    }

    @Test
    public void managerReturnsWithRemarksThatReachTheEmployee() throws Exception {
        Activity home = signIn("rahul.sharma", "rahul123");
        travel_expense_stmt_complete_view view = openForDecision(home);
        assertEquals(View.VISIBLE, view.findViewById(R.id.approve).getVisibility());

        // Leaving the remarks screen without Submit decides nothing.
        view.findViewById(R.id.return_stmt).performClick();
        // follow(view) yields the remarks_expense screen started by the Return click.
        remarks_expense remarks = follow(view);
        remarks.finish();
        returnTo(view, remarks);
        // Finishing the remarks screen without Submit leaves the complete view open, so the
        // manager can still decide.
        assertFalse(view.isFinishing());

        view.findViewById(R.id.return_stmt).performClick();
        remarks = follow(view);
        remarks.remove.performClick();
        // Remove on an empty remark list is refused with a toast, not an error.
        assertEquals("List is empty", toast());
        remarks.add.performClick();
        Dialog dialog = latestDialog();
        EditText text = dialog.findViewById(R.id.et);
        dialog.findViewById(R.id.save).performClick();
        // An empty remark is refused, and so is one containing an apostrophe; only the third text
        // is accepted.
        assertEquals("Enter Remark", toast());
        text.setText("Receipt isn't attached");
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Remove Apostrophe(')", toast());
        text.setText("Attach the taxi receipt");
        dialog.findViewById(R.id.save).performClick();
        remarks.submit.performClick();
        returnTo(view, remarks);
        // The server answers after the click, so the test waits for the confirmation before
        // checking that the view has closed.
        waitForToast("submitted successfully");
        assertTrue(view.isFinishing());
        JSONObject statement = statement("TAF2001");
        assertEquals("pending", statement.getString("status"));
        // Returning keeps the status "pending" and appends the remark as element 1 of "remark",
        // after the existing one at 0, under "a_re".
        assertEquals("Attach the taxi receipt", statement.getJSONArray("remark").getJSONObject(1).getString("a_re"));

        // Priya finds the new remark among those she has to answer.
        new database(home).delete();
        statement_info info = openStatement("TAF2001");
        info.remarks.performClick();
        remarks_frm_manager answers = follow(info);
        // The employee sees both manager remarks in order: the original first, then the one just
        // added.
        assertEquals(List.of("Please explain the taxi charges", "Attach the taxi receipt"), rows(answers.list, R.id.mgrremark));
    }

    @Test
    public void managerApprovesAndTheStatementShowsInSheet13() throws Exception {
        Activity home = signIn("rahul.sharma", "rahul123");
        travel_expense_stmt_complete_view view = openForDecision(home);
        view.findViewById(R.id.approve).performClick();
        waitForToast("submitted successfully");
        assertTrue(view.isFinishing());
        // Approval is recorded in "app1"; no remark step is involved.
        assertEquals("Approved", statement("TAF2001").getString("app1"));

        home.findViewById(R.id.stmt_approved).performClick();
        // Sheet 13 now lists TAF2001 next to the already approved TAF2003; each row joins the
        // tafno, tid and empno fields.
        assertEquals(List.of("TAF2001 T1004 Priya Nair", "TAF2003 T1006 Manoj Patil"),
                rows(sheet((AppCompatActivity) home, 13).listView, R.id.tafno, R.id.tid, R.id.empno));

        // Nothing is left to decide: the list screen says so and closes.
        home.findViewById(R.id.stmt_approvals).performClick();
        Activity list = follow(home);
        // With the only pending statement decided, the approval list shows "No Data" and finishes
        // itself.
        waitForToast("No Data");
        assertTrue(list.isFinishing());
    }

    @Test
    public void submittedAndApprovedSheetsOpenTheCompleteView() throws Exception {
        AppCompatActivity home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.stmt_submitted).performClick();
        ListView list = sheet(home, 12).listView;
        // A sheet 12 row reads TAF, year, first approval, second approval and account: Pending,
        // Not Required and NA for this draft.
        assertEquals(List.of("TAF2001 " + YEAR + " Pending Not Required NA"), rows(list, R.id.tafno, R.id.yot, R.id.app1, R.id.app2, R.id.account));
        travel_expense_stmt_complete_view view = openSheetRow(home, list, 0);
        assertNull(view.getIntent().getStringExtra("email"));
        // The intent carries no "email" extra, yet the view still holds the employee's address, so
        // opening from a sheet does not depend on that extra.
        assertEquals("priya.nair@example.com", view.email);
        assertEquals("Priya Nair (E1004)", view.employee.getText().toString());

        new database(home).delete();
        home = signIn("rahul.sharma", "rahul123");
        home.findViewById(R.id.stmt_approved).performClick();
        list = sheet(home, 13).listView;
        // Nothing is approved in this test, so the manager's sheet 13 holds only TAF2003.
        assertEquals(List.of("TAF2003 " + YEAR + " T1006 Manoj Patil"), rows(list, R.id.tafno, R.id.yot, R.id.tid, R.id.empno));
        view = openSheetRow(home, list, 0);
        assertEquals("Manoj Patil (E1005)", view.employee.getText().toString());
        assertEquals("TAF TAF2003 / TID T1006 / " + YEAR, view.taf.getText().toString());
    }

    /** Home -> statements to approve -> the only row's button -> the complete view in manager mode. */
    static travel_expense_stmt_complete_view openForDecision(Activity home) throws Exception {
        statement_approval_list list = open(home, R.id.stmt_approvals);
        // Expects exactly one statement awaiting approval, so row 0 below is TAF2001.
        assertEquals(List.of("TAF2001 " + YEAR + " Priya Nair E1004"), rows(list.listView, R.id.tafno, R.id.yot, R.id.ename, R.id.eno));
        row(list.listView, 0).findViewById(R.id.viewfile).performClick();
        return loaded(follow(list));
    }

    static travel_expense_stmt_complete_view openSheetRow(Activity home, ListView list, int position) throws Exception {
        // The row click starts the complete view from home, which is why follow() is given home
        // rather than the sheet.
        click(list, position);
        return loaded(follow(home));
    }

    static travel_expense_stmt_complete_view loaded(travel_expense_stmt_complete_view view) throws Exception {
        // A non-empty employee field marks the end of loading; reading other fields before this
        // can give blank text.
        waitUntil(() -> view.employee.getText().length() > 0);
        return view;
    }
}
