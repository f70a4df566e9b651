/*
 * Fills in the new-TAF form as an employee and the on-behalf form as a manager. It checks the
 * toast each refusal gives and the TAF the server stores on submit. Header fields are set through
 * enter, which types into the one-field dialog that a click on the field opens, and journeys are
 * added through the journey dialog helpers. newestTaf reads the last entry of the server's tafs
 * array, which is where the submitted TAF is expected.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A new TAF for oneself, and a TAF on behalf of another employee. */
public class NewTafTest extends AppTestBase {

    @Test
    public void newTafWithJourneysEditedAndRemovedWaitsForManager1() throws Exception {
        new_travel_application taf = openNewTaf();
        // The location field suggests places from the stand-in (location_list).
        ((AutoCompleteAdapter) taf.address.getAdapter()).getFilter().filter("beng");
        // Only Bengaluru should match "beng", and the adapter must hold it before the field is
        // set.
        waitUntil(() -> taf.address.getAdapter().getCount() == 1 && "Bengaluru".equals(taf.address.getAdapter().getItem(0)));
        // Selection 3 is stored as "For Conference", as the assertion on the created TAF shows.
        taf.purposespin.setSelection(3);
        taf.address.setText("Bengaluru");
        enter(taf.nos_of_days, "2");
        enter(taf.advance, "6000");
        enter(taf.remarks, "Dealer meet");

        addJourney(taf.add, "Chennai", "Pune", "BUS");
        addJourney(taf.add, "Pune", "Bengaluru", "FLIGHT");
        addJourney(taf.add, "Bengaluru", "Mysuru", "TAXI");
        // Edit the first journey through its row's edit button, then remove the last one.
        row(taf.list, 0).findViewById(R.id.img1).performClick();
        // null leaves a dialog field as it was, so only the to-location changes, which is why the
        // stored first journey reads Chennai>Bengaluru.
        journeyDialog(null, "Bengaluru", null, null);
        // remove drops only the last journey, the TAXI leg, leaving two rows.
        taf.remove.performClick();
        assertEquals("Last Journey Removed Successfully", toast());
        assertTrue(texts(row(taf.list, 1)).contains("6E551/07:40/4300"));

        taf.submit.performClick();
        // 6000 for 2 days is over the limit: the user confirms it, then confirms the submit.
        press("Ok");
        press("Yes");
        waitForToast("Submitted Successfully");
        JSONObject created = newestTaf();
        // The listed JSON fields of the new TAF are compared as one space-joined string.
        assertEquals("E1004 For Conference Bengaluru 2 6000", text(created, "emp_no", "purpose", "loc_of_vst", "no_of_days", "adv_amt"));
        assertEquals(List.of("Chennai>Bengaluru BUS NA/NA/NA Waiting For Manager 1",
                "Pune>Bengaluru FLIGHT 6E551/07:40/4300 Waiting For Manager 1"), journeys(created));
        // A final OK dialog closes the form.
        press("OK");
        assertTrue(taf.isFinishing());
    }

    @Test
    public void newTafRefusesMissingAndBadInput() throws Exception {
        // The count is taken before any input, so the end of the test can prove that no refused
        // submit reached the server.
        int tafs = serverState().getJSONArray("tafs").length();
        new_travel_application taf = openNewTaf();
        // With no journeys, the submit is refused before any header field is checked.
        taf.submit.performClick();
        assertEquals("No Journey details Entered!", toast());

        taf.add.performClick();
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.from)).setText("Ooty's gate");
        dialog.findViewById(R.id.submit).performClick();
        // The dialog asks for the To field first and stays open, and nothing is added to the
        // journey list.
        assertEquals("Enter To data", toast());
        assertTrue(dialog.isShowing());
        assertEquals(0, taf.information_list.size());
        journeyDialog("Chennai", "Pune", null, null);
        taf.submit.performClick();
        // Once a journey exists, one general message covers the empty header fields.
        assertEquals("Enter All Details", toast());

        enter(taf.nos_of_days, "2");
        enter(taf.advance, "1000");
        submit(taf.submit);
        assertEquals("Enter Address", toast());
        taf.address.setText("Coimbatore");
        submit(taf.submit);
        assertEquals("Enter Remarks", toast());

        enter(taf.remarks, "Client's site");
        // The remarks dialog itself refuses the apostrophe when it is saved. Its message differs
        // in spacing from the submit-time address check below.
        assertEquals("Remove Apostrophe(')", toast());
        enter(taf.remarks, "Visit");
        taf.address.setText("Ooty's gate");
        submit(taf.submit);
        assertEquals("Remove Apostrophe (')", toast());

        taf.address.setText("Coimbatore");
        row(taf.list, 0).findViewById(R.id.img1).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Setting the first journey's date to yesterday makes the submit fail the date check,
        // which names the journey as Journey1.
        journeyDialog(null, null, yesterday, null);
        submit(taf.submit);
        assertEquals("Check date for Journey1", toast());
        // The tafs array still has its starting length, so none of the refused submits was stored.
        assertEquals(tafs, serverState().getJSONArray("tafs").length());
    }

    @Test
    public void tafOnBehalfOfAnEmployeeIsAutoApprovedAtLevel1() throws Exception {
        home_screen home = signIn("rahul.sharma", "rahul123");
        home.findViewById(R.id.onbehalf).performClick();
        travel_onbehalf_of form = follow(home);
        form.emp_name.setText("Nobody Known");
        form.getdata.performClick();
        // An unknown name and an employee without an account are both refused, and the form stays
        // hidden.
        waitForToast("No information found in EIS");
        form.emp_name.setText("Deepa Iyer-E1006");
        form.getdata.performClick();
        waitForToast("Employee not signed up");
        assertEquals(View.GONE, form.layout_general.getVisibility());

        form.emp_name.setText("Priya Nair-E1004");
        form.getdata.performClick();
        waitUntil(() -> form.layout_general.getVisibility() == View.VISIBLE);
        assertEquals("E1004 Sales Executive", text(form.emp_id, form.designation));
        // Selection 1 is stored as "Service Visit".
        form.purposespin.setSelection(1);
        form.address.setText("Madurai");
        form.nos_of_days.setText("3");
        form.advance.setText("2500");
        form.remarks.setText("Service camp");
        addJourney(form.add, "Chennai", "Madurai", "BUS");
        addJourney(form.add, "Madurai", "Coimbatore", "FLIGHT");
        addJourney(form.add, "Coimbatore", "Chennai", "BUS");
        // An edit refused for its apostrophe, then dismissed, leaves the journey as it was.
        form.findViewById(R.id.img1).performClick();
        Dialog refused = latestDialog();
        ((TextView) refused.findViewById(R.id.from)).setText("Ooty's gate");
        refused.findViewById(R.id.submit).performClick();
        assertEquals("Remove apostrophe(') in From location", toast());
        // cancel closes the refused edit without saving it.
        refused.cancel();
        // With three journeys in place, another add is refused.
        form.add.performClick();
        assertEquals("Journey Limit Reached", toast());
        submit(form.submit);
        waitForToast("Submitted Successfully");

        JSONObject created = newestTaf();
        // applied_by holds the signed-in manager's mail, not the employee's.
        assertEquals("E1004 Service Visit rahul.sharma@example.com", text(created, "emp_no", "purpose", "applied_by"));
        // Because a manager applied, every journey is stored as auto-approved at level 1 instead
        // of waiting for manager 1.
        assertEquals(List.of("Chennai>Madurai BUS NA/NA/NA Auto-Approved by manager 1",
                "Madurai>Coimbatore FLIGHT 6E551/07:40/4300 Auto-Approved by manager 1",
                "Coimbatore>Chennai BUS NA/NA/NA Auto-Approved by manager 1"), journeys(created));
    }

    static new_travel_application openNewTaf() throws Exception {
        // Signs in as the seeded employee and returns the form that the new_taf tile starts.
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.new_taf).performClick();
        return follow(home);
    }

    /** Types the text into the one-field dialog that the header field opens. */
    static void enter(TextView field, String text) {
        field.performClick();
        // latestDialog is taken to be the dialog that the click just opened, so the field's click
        // must open one.
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.et)).setText(text);
        dialog.findViewById(R.id.save).performClick();
    }

    static JSONObject newestTaf() throws Exception {
        JSONArray tafs = serverState().getJSONArray("tafs");
        // Indexes the last element, so an empty tafs array makes this throw at index -1.
        return tafs.getJSONObject(tafs.length() - 1);
    }
}
