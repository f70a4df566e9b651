/*
 * Covers the employee's side of a statement: the yearly list, the statement_info editor, and its
 * period, sector, cost centre and remark screens. Each test opens a statement and edits it through
 * dialogs taken with latestDialog(), with pickers set by pickDate and pickTime. It then saves or
 * submits and reads the server's copy with statement(). Child screens are left with Submit or
 * Back, and then returnTo(), so the editor holds their result before it saves. holds() keeps
 * lastAdapter and since between its polls.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A year's statements, the statement editor, its sectors, cost centres and manager remarks. */
public class StatementEditorTest extends AppTestBase {
    static void pickTime(int hour, int minute) {
        // The newest dialog must be the time picker; the cast fails if it is called before the
        // click that opens it.
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Running the looper lets the picker's callback write the field before the caller reads
        // it.
        idle();
    }

    static void save(statement_info s) throws Exception {
        s.findViewById(R.id.save).performClick();
        // A draft save is confirmed by toast first; only then is the editor expected to be
        // finishing.
        waitForToast("submitted successfully");
        assertTrue(s.isFinishing());
    }

    @Test
    public void statementsOfAYearAndARowOpensItsStatement() throws Exception {
        statement_info_all all = myStatements();
        assertEquals(YEAR, ((TextView) all.findViewById(R.id.yearBtn)).getText().toString());
        waitUntil(() -> row(all.list, "TAF2001") != null);
        // The row for TAF2001 shows "complete", and the row for the unstarted TAF2002 shows "NA".
        assertTrue(texts(row(all.list, "TAF2001")).contains("complete"));
        assertTrue(texts(row(all.list, "TAF2002")).contains("NA"));
        assertEquals(2, all.list.getAdapter().getItemCount());

        // Decrease steps one year back, where only TAF1950 exists; Increase returns to YEAR.
        all.findViewById(R.id.decrease).performClick();
        waitUntil(() -> row(all.list, "TAF1950") != null);
        assertEquals(1, all.list.getAdapter().getItemCount());
        all.findViewById(R.id.increase).performClick();
        waitUntil(() -> row(all.list, "TAF2001") != null);

        pickYear(all.findViewById(R.id.yearBtn), Integer.parseInt(YEAR) + 1);
        // A year with no statements toasts "No Data", empties the list and still shows the picked
        // year on the button.
        waitForToast("No Data");
        assertEquals(0, all.list.getAdapter().getItemCount());
        assertEquals(String.valueOf(Integer.parseInt(YEAR) + 1), ((TextView) all.findViewById(R.id.yearBtn)).getText().toString());

        // From YEAR + 1, one step back is YEAR again.
        all.findViewById(R.id.decrease).performClick();
        waitUntil(() -> row(all.list, "TAF2002") != null);
        row(all.list, "TAF2002").findViewById(R.id.l1).performClick();
        // The started intent is checked instead of followed; it must carry taf, year, the
        // signed-in email and the location.
        Intent opened = shadowOf(all).getNextStartedActivity();
        assertEquals(statement_info.class.getName(), opened.getComponent().getClassName());
        assertEquals("TAF2002", opened.getStringExtra("taf"));
        assertEquals(YEAR, opened.getStringExtra("year"));
        assertEquals("priya.nair@example.com", opened.getStringExtra("email"));
        assertEquals("Hyderabad", opened.getStringExtra("loc"));
    }

    @Test
    public void periodOfTravelIsSavedAsADraft() throws Exception {
        statement_info s = openStatement("TAF2001");
        s.findViewById(R.id.period_travel).performClick();
        Dialog period = latestDialog();
        assertEquals(YEAR + "-03-10", ((TextView) period.findViewById(R.id.from_date)).getText().toString());
        period.findViewById(R.id.to_date).performClick();
        // pickDate takes a 1-based month: (YEAR, 3, 14) is stored as YEAR-03-14.
        pickDate(Integer.parseInt(YEAR), 3, 14);
        period.findViewById(R.id.to_time).performClick();
        pickTime(19, 45);
        // The time shows in 12-hour form: 19:45 becomes "7:45 PM".
        assertEquals("7:45 PM", ((TextView) period.findViewById(R.id.to_time)).getText().toString());
        period.findViewById(R.id.save).performClick();

        save(s);
        JSONObject saved = statement("TAF2001");
        assertEquals("pending", saved.getString("status"));
        assertEquals(YEAR + "-03-14", saved.getString("dot_et"));
        assertEquals("7:45 PM", saved.getString("et_time"));
        // Only the end date and time changed; the start time keeps its earlier value and the
        // status stays "pending".
        assertEquals("9:00 AM", saved.getString("st_time"));
    }

    /** Manager remarks and the statement's Submit: the unanswered remark blocks Submit; once answered, the statement goes as complete. */
    @Test
    public void managerRemarksAnsweredThenSubmitted() throws Exception {
        statement_info s = openStatement("TAF2001");
        s.findViewById(R.id.submitfinal).performClick();
        press("Yes");
        // Submit with an unanswered manager remark is refused, and the statement stays open.
        assertEquals("Remarks not completed.", toast());

        s.findViewById(R.id.remarks).performClick();
        remarks_frm_manager remarks = follow(s);
        View first = row(remarks.list, 0);
        assertTrue(texts(first).contains("Please explain the taxi charges"));
        // Clicking a remark row opens the answer dialog for that remark.
        remarks.list.performItemClick(first, 0, 0);
        Dialog answer = latestDialog();
        answer.findViewById(R.id.save).performClick();
        // Saving an empty answer toasts the remark's own question back.
        assertEquals("Please explain the taxi charges", toast());
        ((TextView) answer.findViewById(R.id.et)).setText("Client's office is off the metro");
        answer.findViewById(R.id.save).performClick();
        // Answers containing an apostrophe are refused, as manager remarks are.
        assertEquals("Remove Apostrophe(')", toast());
        ((TextView) answer.findViewById(R.id.et)).setText("Client office is off the metro");
        answer.findViewById(R.id.save).performClick();
        assertTrue(texts(row(remarks.list, 0)).contains("Client office is off the metro"));
        remarks.findViewById(R.id.submit).performClick();
        returnTo(s, remarks);

        s.findViewById(R.id.submitfinal).performClick();
        press("Yes");
        waitForToast("submitted successfully");
        assertTrue(s.isFinishing());
        JSONObject sent = statement("TAF2001");
        assertEquals("complete", sent.getString("status"));
        // Final submit sets status "complete"; the answer sits under "e_re" beside the manager's
        // text.
        assertEquals("Client office is off the metro", sent.getJSONArray("remark").getJSONObject(0).getString("e_re"));
    }

    /** A statement not yet begun: each refused case, then its basic details are posted and its expense lines open. */
    @Test
    public void newStatementRefusalsThenBasicDetailsOpenExpenseLines() throws Exception {
        statement_info s = openStatement("TAF2002");
        s.findViewById(R.id.sectors_travel).performClick();
        // Before a period exists, Sectors is refused and the period dialog opens instead,
        // prefilled with the from date.
        assertEquals("Complete Period of Travel", toast());
        Dialog period = latestDialog();
        assertEquals(YEAR + "-07-15", ((TextView) period.findViewById(R.id.from_date)).getText().toString());
        period.findViewById(R.id.save).performClick();
        s.findViewById(R.id.save).performClick();
        // A period with no times cannot be saved as a draft.
        assertEquals("Enter Date and time in period of travel.", toast());

        s.findViewById(R.id.period_travel).performClick();
        period = latestDialog();
        period.findViewById(R.id.from_time).performClick();
        // These picks are stored as "6:05 AM" and "9:00 PM".
        pickTime(6, 5);
        period.findViewById(R.id.to_time).performClick();
        pickTime(21, 0);
        period.findViewById(R.id.save).performClick();
        s.findViewById(R.id.submitfinal).performClick();
        press("Yes");
        // Submit needs cost centres totalling 100; the refusal posts nothing, so the server still
        // has no TAF2002.
        assertEquals("Total Cost Center percentage must be 100", toast());
        assertEquals(null, statement("TAF2002"));

        // Opening expense details posts the basic details first: the server then holds a pending
        // statement with the picked times and the prefilled end date.
        s.findViewById(R.id.travel_expense_detail).performClick();
        travel_expense lines = follow(s);
        assertEquals("TAF2002", lines.getIntent().getStringExtra("taf_no_data"));
        waitForToast("No Data in Travel Expense");
        JSONObject begun = statement("TAF2002");
        assertEquals("pending", begun.getString("status"));
        assertEquals("6:05 AM", begun.getString("st_time"));
        assertEquals(YEAR + "-07-17", begun.getString("dot_et"));
        assertEquals("9:00 PM", begun.getString("et_time"));
    }

    @Test
    public void sectorsAddedEditedDeletedAndSaved() throws Exception {
        statement_info s = openStatement("TAF2001");
        s.findViewById(R.id.sectors_travel).performClick();
        sectors_travelled sectors = follow(s);
        assertEquals(3, sectors.list.getAdapter().getCount());

        sectors.findViewById(R.id.add).performClick();
        Dialog add = latestDialog();
        add.findViewById(R.id.submit).performClick();
        // An empty dialog is refused first for its locations and days ("Enter From Date"), then
        // for the missing date ("Select Date").
        assertEquals("Enter From Date", toast());
        ((TextView) add.findViewById(R.id.from_loc)).setText("Pune");
        ((TextView) add.findViewById(R.id.to_loc)).setText("Nagpur");
        ((TextView) add.findViewById(R.id.nos_days)).setText("1");
        add.findViewById(R.id.submit).performClick();
        assertEquals("Select Date", toast());
        add.findViewById(R.id.date).performClick();
        pickDate(Integer.parseInt(YEAR), 3, 12);
        add.findViewById(R.id.submit).performClick();
        // A complete entry closes the dialog and appends the new sector as row 3.
        assertFalse(add.isShowing());
        assertTrue(texts(row(sectors.list, 3)).contains("Nagpur"));

        row(sectors.list, 1).findViewById(R.id.edit).performClick();
        Dialog edit = latestDialog();
        // Edit prefills the row's values; row 1 had 2 days and becomes 3.
        assertEquals("2", ((TextView) edit.findViewById(R.id.nos_days)).getText().toString());
        ((TextView) edit.findViewById(R.id.nos_days)).setText("3");
        edit.findViewById(R.id.submit).performClick();

        row(sectors.list, 0).findViewById(R.id.delete).performClick();
        // Delete asks for confirmation, and the row goes only after Yes.
        press("Yes");
        assertEquals("Removed Successfully", toast());
        sectors.onBackPressed();
        returnTo(s, sectors);

        save(s);
        JSONObject saved = statement("TAF2001");
        // Count: 3 rows + 1 added − 1 deleted = 3. The old rows 1 and 2 move to the front, and the
        // added sector comes last.
        assertEquals("3", saved.getString("sec_c"));
        JSONArray sec = saved.getJSONArray("sec_det");
        assertEquals("Mumbai Pune 3", text(sec.getJSONObject(0), "from", "to", "day"));
        assertEquals("Mumbai", sec.getJSONObject(1).getString("from"));
        assertEquals("Pune Nagpur " + YEAR + "-03-12", text(sec.getJSONObject(2), "from", "to", "date"));
    }

    /**
     * The adapter instance seen at the previous poll, compared by identity.
     */
    static Object lastAdapter;
    /**
     * Time in milliseconds when that adapter was first seen.
     */
    static long since;

    /** The spinner lists these items and has kept that list for half a second (here each choice is reported twice, so a second reply sets the list again). */
    static boolean holds(Spinner spinner, String... items) {
        // A new adapter restarts the clock: replaced at 0 ms, a poll at 300 ms fails and one at
        // 600 ms can pass.
        if (spinner.getAdapter() != lastAdapter) {
            lastAdapter = spinner.getAdapter();
            since = System.currentTimeMillis();
        }
        // Also false for no adapter or a different item count, before any item is compared.
        if (spinner.getAdapter() == null || spinner.getAdapter().getCount() != items.length || System.currentTimeMillis() - since < 500)
            return false;
        for (int i = 0; i < items.length; i++)
            if (!spinner.getAdapter().getItem(i).equals(items[i]))
                return false;
        return true;
    }

    @Test
    public void costCentreSplitOwnAndOtherDepartment() throws Exception {
        statement_info s = openStatement("TAF2001");
        s.findViewById(R.id.cost_center).performClick();
        costcenter_type_of_expense cost = follow(s);
        // Row 1 is deleted before row 0, so the index 0 used next is still valid.
        row(cost.list, 1).findViewById(R.id.delete).performClick();
        press("Yes");
        row(cost.list, 0).findViewById(R.id.delete).performClick();
        press("Yes");
        assertEquals(0, cost.list.getAdapter().getCount());

        cost.findViewById(R.id.add).performClick();
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        // The own-department dialog appears after the choice closes, so the test waits for its
        // field.
        waitUntil(() -> latestDialog().findViewById(R.id.et) != null);
        Dialog own = latestDialog();
        assertEquals("Percentage(%) for own department", ((TextView) own.findViewById(R.id.txt)).getText().toString());
        ((TextView) own.findViewById(R.id.et)).setText("50");
        own.findViewById(R.id.save).performClick();
        assertEquals("Own-Department SSAL01 50", rowText(cost, 0));

        cost.findViewById(R.id.add).performClick();
        Dialog other = latestDialog();
        ((TextView) other.findViewById(R.id.per)).setText("10");
        other.findViewById(R.id.save).performClick();
        // A percentage without a chosen location is refused.
        assertEquals("Select Location", toast());
        Spinner region = other.findViewById(R.id.region), dept = other.findViewById(R.id.dept), centre = other.findViewById(R.id.costcenter);
        // The spinners cascade. The first centre list is SFIN01 and SFIN02. Region 1 gives WFIN01.
        // Department 1 gives WSAL01 and WSAL02.
        waitUntil(() -> holds(centre, "SFIN01", "SFIN02"));
        region.setSelection(1);
        waitUntil(() -> holds(centre, "WFIN01"));
        dept.setSelection(1);
        waitUntil(() -> holds(centre, "WSAL01", "WSAL02"));
        centre.setSelection(1);
        idle();
        ((TextView) other.findViewById(R.id.per)).setText("60");
        // Typing alone warns: 50 already used + 60 = 110.
        assertEquals("Total percentage exceeds 100", toast());
        // The toast record is cleared, so the next check proves that Save itself refuses.
        ShadowToast.reset();
        other.findViewById(R.id.save).performClick();
        assertEquals("Total percentage exceeds 100", toast());
        assertEquals(1, cost.list.getAdapter().getCount());
        ((TextView) other.findViewById(R.id.per)).setText("50");
        other.findViewById(R.id.save).performClick();
        // 50 + 50 = 100 is accepted, and the department shows as Sales.
        assertEquals("Sales WSAL02 50", rowText(cost, 1));

        row(cost.list, 0).findViewById(R.id.edit).performClick();
        Dialog edit = latestDialog();
        assertEquals("50", ((TextView) edit.findViewById(R.id.et)).getText().toString());
        ((TextView) edit.findViewById(R.id.et)).setText("30");
        edit.findViewById(R.id.save).performClick();
        // Editing own to 30 leaves a total of 80, which a draft save still accepts; only submit
        // demands 100.
        assertEquals("Own-Department SSAL01 30", rowText(cost, 0));
        cost.onBackPressed();
        returnTo(s, cost);

        save(s);
        JSONArray split = statement("TAF2001").getJSONArray("cost");
        assertEquals(2, split.length());
        assertEquals("30", split.getJSONObject(0).getString("pern"));
        assertEquals("West", split.getJSONObject(1).getString("region"));
        assertEquals("WSAL02", split.getJSONObject(1).getString("cost"));
    }

    static String rowText(costcenter_type_of_expense cost, int i) {
        // The row's department, code and percentage, joined by spaces as in "Own-Department SSAL01
        // 50".
        return text(row(cost.list, i), R.id.dept, R.id.costctr, R.id.per);
    }
}
