/*
 * Exercises Edit_TAF, which is reached from home_screen's Open TAF sheet. Tests open a TAF by its
 * tid with openTaf, press Edit_TAF's buttons and read the rows of the bottom sheets they raise,
 * then change advances or journeys and check the server's copy through taf(). Each button is
 * paired with its own sheet number in sheet(): approve 4, advanceApprovals 11, reject 3, waiting
 * 2, cancel 6, and home_screen's Open TAF 1. openTaf returns only after Edit_TAF has loaded its
 * jsonArray, so sheets can be opened straight away. cancelRow and statuses are shared steps for
 * the cancel tests.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A TAF opened in Edit_TAF (its sheets, advance change, journeys), and a journey cancelled. */
public class EditTafTest extends AppTestBase {
    @Test
    public void openTafShowsDetailsSheetsAndTakesAdvanceAndJourneyChanges() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        Edit_TAF edit = openTaf(home, "T1005");
        // text joins the values with single spaces: reference number, purpose, place, days,
        // advance 3000, and remarks.
        assertEquals("TAF2002 Customer Visit Hyderabad 2 3000 Product demo", text(edit.tafnos, edit.puropse, edit.traveelLoc, edit.nosDay,
                edit.advance, edit.remarks));
        edit.approve.performClick();
        assertEquals(List.of("Chennai Hyderabad You Can Travel", "Hyderabad Chennai You Can Travel"),
                rows(sheet(edit, 4).listView, R.id.from, R.id.to, R.id.remark));
        sheet(edit, 4).dismiss();
        edit.advanceApprovals.performClick();
        assertEquals(List.of("3000 TAF advance Approved Pending", "2000 Extra hotel nights Waiting For Approval NA"),
                rows(sheet(edit, 11).listView, R.id.amt, R.id.remark, R.id.mgrstatus, R.id.amtstatus));
        sheet(edit, 11).dismiss();

        // The advance dialog checks its fields in order, amount first and then remarks, and each
        // empty field gets its own toast before any request is sent.
        edit.editadvance.performClick();
        Dialog change = latestDialog();
        change.findViewById(R.id.submit).performClick();
        assertEquals("Enter Advance", toast());
        ((TextView) change.findViewById(R.id.advance)).setText("4500");
        change.findViewById(R.id.submit).performClick();
        assertEquals(" Enter Remarks", toast());
        ((TextView) change.findViewById(R.id.remark)).setText("Longer stay");
        change.findViewById(R.id.submit).performClick();
        waitForToast("Received!");
        // The change is stored as a third advance of kind additional: ex_amt keeps the old 3000,
        // new_amt holds 4500, and the status is Waiting For Approval.
        JSONArray advances = taf("T1005").getJSONArray("advances");
        assertEquals("additional 3000 4500 Longer stay Waiting For Approval", text(advances.getJSONObject(2), "kind", "ex_amt", "new_amt",
                "remark", "status"));

        // A FLIGHT journey is added and then edited: the dialog keeps its number and time in place.
        addJourney(edit.add, "Hyderabad", "Delhi", "FLIGHT");
        addJourney(edit.add, "Delhi", "Agra", "BUS");
        // Row 0 of edit.list is the FLIGHT journey added first, and its dialog opens with the
        // number and time that addJourney gave it.
        row(edit.list, 0).findViewById(R.id.img1).performClick();
        Dialog dialog = latestDialog();
        assertEquals("6E551 07:40", text((TextView) dialog.findViewById(R.id.fno), dialog.findViewById(R.id.ftime)));
        // Only the destination is changed, to Pune. remove then drops the last journey, Delhi to
        // Agra, so only Hyderabad to Pune is submitted with the flight fields it kept.
        journeyDialog(null, "Pune", null, null);
        edit.remove.performClick();
        assertEquals("Last Journey Removed Successfully", toast());
        submit(edit.submit);
        waitForToast("Submitted Successfully");
        // journeys() renders each journey as from>to, then the mode, then three slash-joined
        // fields that are NA for BUS, then the status. The new journey starts at Waiting For
        // Manager 1, while the two existing journeys keep You Can Travel.
        assertEquals(List.of("Chennai>Hyderabad BUS NA/NA/NA You Can Travel", "Hyderabad>Chennai BUS NA/NA/NA You Can Travel",
                "Hyderabad>Pune FLIGHT 6E551/07:40/4300 Waiting For Manager 1"), journeys(taf("T1005")));
        // OK on the success dialog finishes Edit_TAF.
        press("OK");
        assertTrue(edit.isFinishing());

        // The Open TAF sheet lists the year's TAFs; picking another year reloads it.
        home.findViewById(R.id.open_taf).performClick();
        LiveTrackingFragment open = sheet(home, 1);
        assertEquals(List.of("0", "0", "0", "TAF2001", "TAF2002"), rows(open.listView, R.id.refno));
        // When home_screen hosts the sheet, picking the previous year reloads it with that year's
        // TAFs. cancellingAJourneyCancelsTheTappedOneAndReloads shows that the same pick under
        // Edit_TAF only closes the sheet.
        pickYear(open.year_button, Integer.parseInt(YEAR) - 1);
        assertEquals(List.of("TAF1950 Delhi Processed NA"),
                rows(sheet(home, 1).listView, R.id.refno, R.id.travel_loc, R.id.advsts, R.id.stmsts));
    }

    @Test
    public void journeySheetsDrawOnlyTheirOwnRows() throws Exception {
        // Journey 1 of T1003 is cancelled and journey 2 rejected, so the rejected row is not the first.
        home_screen home = signIn("priya.nair", "priya123");
        Edit_TAF edit = openTaf(home, "T1003");
        // Only the rejected journey 2 appears, which shows the sheet filters by status instead of
        // drawing the TAF's first rows.
        edit.reject.performClick();
        assertEquals(List.of("Coimbatore Chennai Request Denied Not Required"),
                rows(sheet(edit, 3).listView, R.id.from, R.id.to, R.id.level1, R.id.level2));
        sheet(edit, 3).dismiss();

        edit = openTaf(home, "T1004");
        edit.approve.performClick();
        LiveTrackingFragment approved = sheet(edit, 4);
        assertEquals(List.of("Chennai Mumbai To Travel Desk", "Mumbai Pune You Can Travel", "Mumbai Chennai To Travel Desk"),
                rows(approved.listView, R.id.from, R.id.to, R.id.remark));
        // T1004 has a statement, so its journeys cannot be cancelled or changed.
        click(approved.listView, 2);
        assertEquals("Not Applicable", toast());
        approved.dismiss();
        edit.cancel.performClick();
        // T1004's Pune to Nagpur journey is listed under cancel, which shows that the sheet
        // filters by status like the others.
        assertEquals(List.of("Pune Nagpur Cancelled"), rows(sheet(edit, 6).listView, R.id.from, R.id.to, R.id.remark));
        sheet(edit, 6).dismiss();
        // Adding a journey is refused with the same toast, because T1004 has a statement.
        edit.add.performClick();
        assertEquals("Not Applicable", toast());
    }

    @Test
    public void cancellingAJourneyCancelsTheTappedOneAndReloads() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        Edit_TAF edit = openTaf(home, "T1001");
        edit.waiting.performClick();
        LiveTrackingFragment waiting = sheet(edit, 2);
        assertEquals(List.of("Chennai Bengaluru", "Bengaluru Chennai"), rows(waiting.listView, R.id.from, R.id.to));
        // The server copy now shows journey 1 Cancelled, while journey 2 is still Waiting For
        // Manager 1.
        cancelRow(waiting, 0);
        assertEquals(List.of("Cancelled", "Waiting For Manager 1"), statuses("T1001"));
        // After a cancel Edit_TAF reloads jsonArray. Waiting for it means the reopened sheet is
        // built from fresh data, so row 0 is now the second journey.
        waitUntil(() -> edit.jsonArray.toString().contains("Cancelled"));

        edit.waiting.performClick();
        waiting = sheet(edit, 2);
        assertEquals(List.of("Bengaluru Chennai"), rows(waiting.listView, R.id.from, R.id.to));
        cancelRow(waiting, 0);
        assertEquals(List.of("Cancelled", "Cancelled"), statuses("T1001"));
        waitUntil(() -> !edit.jsonArray.toString().contains("Waiting"));

        // Picking a year in a sheet that Edit_TAF hosts only closes the sheet.
        edit.cancel.performClick();
        LiveTrackingFragment cancelled = sheet(edit, 6);
        // Both cancelled journeys of T1001 are listed.
        assertEquals(2, cancelled.listView.getAdapter().getCount());
        pickYear(cancelled.year_button, Integer.parseInt(YEAR) - 1);
        waitUntil(() -> !cancelled.isAdded());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void cancelRefusedByTheServerIsNotReportedAsDone() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        Edit_TAF edit = openTaf(home, "T1001");
        edit.waiting.performClick();
        LiveTrackingFragment waiting = sheet(edit, 2);
        // The TAF is deleted (taf_status_list's delete) while the sheet is open, so the cancel is refused.
        Asynch_GET.fetch("https://travel-api.example/IpSrvc.svc/delete_taf/T1001/" + YEAR, "GET", null);
        click(waiting.listView, 0);
        press("Yes");
        // The refused request ends in an error toast, and the dialog shown last must not claim the
        // cancel succeeded.
        waitForToast("error");
        assertFalse(texts(latestDialog().getWindow().getDecorView()).contains("TAF is cancelled"));
    }

    /** Searches the Open TAF sheet of home_screen for the TAF and opens its only row in Edit_TAF. */
    static Edit_TAF openTaf(home_screen home, String tid) throws Exception {
        home.findViewById(R.id.open_taf).performClick();
        // Submitting the query filters the list. Waiting for exactly one row stops the click from
        // landing on a row of the unfiltered list.
        sheet(home, 1).listSearch.setQuery(tid, true);
        waitUntil(() -> sheet(home, 1).listView.getAdapter().getCount() == 1);
        click(sheet(home, 1).listView, 0);
        Edit_TAF edit = follow(home);
        // Edit_TAF's jsonArray is null until its data arrives, and callers open sheets from it
        // immediately.
        waitUntil(() -> edit.jsonArray != null);
        sheet(home, 1).dismiss();
        return edit;
    }

    static void cancelRow(LiveTrackingFragment sheet, int position) throws Exception {
        // Tests call this more than once, so clearing the toasts keeps the wait from matching the
        // previous cancel's Journey Cancelled.
        ShadowToast.reset();
        click(sheet.listView, position);
        press("Yes");
        waitForToast("Journey Cancelled");
        press("OK");
    }

    static List<String> statuses(String tid) throws Exception {
        List<String> out = new ArrayList<>();
        // The greedy pattern removes everything through the last NA/NA/NA and a space. For
        // example, Hyderabad>Chennai BUS NA/NA/NA You Can Travel becomes You Can Travel, and a
        // line without NA/NA/NA stays whole.
        for (String journey : journeys(taf(tid)))
            out.add(journey.replaceFirst(".* NA/NA/NA ", ""));
        return out;
    }
}
