/*
 * Drives Edit_profile under Robolectric. Each test signs in, opens the screen from home_screen,
 * picks an employee from the list and looks them up, changes fields, submits, and then reads the
 * employee's record back with employee() to see what the server stored. The static helpers are
 * shared steps. lookUp must come before any field is read, because the detail layout turns visible
 * only once the lookup has answered. submit clears earlier toasts, so each wait matches only the
 * toast that its own click raised.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Edit_profile, opened from home_screen's "Edit profile" entry. */
public class EditProfileTest extends AppTestBase {

    /** Signs in as priya.nair and opens Edit profile from home_screen. */
    static Edit_profile openEditProfile() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.edit_profile).performClick();
        Edit_profile edit = follow(home);
        // The signed-in user's mail travels as the empemail extra; editedProfileReachesTheServer
        // later finds the same mail stored as updated_by.
        assertEquals("priya.nair@example.com", edit.getIntent().getStringExtra("empemail"));
        return edit;
    }

    static void lookUp(Edit_profile edit, String typed) throws Exception {
        // The name is picked from the dropdown rather than typed, because lookupAndSubmitChecks
        // shows that an unpicked name is refused before any request is made.
        pick(edit.findViewById(R.id.employe_name), typed);
        edit.findViewById(R.id.getdata).performClick();
        // A visible layout is the sign that the lookup answered. On a second lookup the layout is
        // already visible, so callers must also wait for the new employee's number.
        waitUntil(() -> edit.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
    }

    static String text(Edit_profile edit, int id) {
        // Reads any TextView by id as a plain String, so assertions compare exact text.
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    static void submit(Edit_profile edit, String expectedToast) throws Exception {
        // Clearing the toast shadow first stops waitForToast from matching an earlier toast with
        // the same text, such as the repeated Updated Successfully in
        // closedSecondManagerRowIsNotSent.
        ShadowToast.reset();
        edit.findViewById(R.id.signin).performClick();
        waitForToast(expectedToast);
    }

    @Test
    public void editedProfileReachesTheServer() throws Exception {
        Edit_profile edit = openEditProfile();
        lookUp(edit, "Sunil");
        assertEquals("E1010", text(edit, R.id.emp_name));
        assertEquals("Chennai Branch Office", text(edit, R.id.branch_office));
        assertEquals("Kavita Rao-E1002", text(edit, R.id.first_manager));
        assertEquals("1980-10-10", text(edit, R.id.dob));

        select(edit.findViewById(R.id.post_location), "Pune"); // the branch office follows
        // The branch office changes asynchronously after the location is selected, so the test
        // waits before going on.
        waitUntil(() -> "Pune Branch Office".equals(text(edit, R.id.branch_office)));
        pick(edit.findViewById(R.id.first_manager), "Rahul");
        submit(edit, "Updated Successfully");

        // The record is joined with pipes. l1 and l2 are JSON arrays of employee numbers, so the
        // picked first manager now gives l1 as E1003 in place of E1002, and l2 keeps E1001.
        JSONObject sunil = employee("E1010");
        assertEquals("Pune|Pune Branch Office|[\"E1003\"]|[\"E1001\"]|priya.nair@example.com", sunil.getString("posting_loc") + "|"
                + sunil.getString("branch_office") + "|" + sunil.get("l1") + "|" + sunil.get("l2") + "|" + sunil.getString("updated_by"));
    }

    @Test
    public void closedSecondManagerRowIsNotSent() throws Exception {
        Edit_profile edit = openEditProfile();
        lookUp(edit, "Priya");
        // Priya's record opens with its second manager row already shown, so the first submit
        // sends both managers in l1.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.manager_12_lay).getVisibility());
        assertEquals("Sunil Kumar-E1010", text(edit, R.id.first_manager_2));
        submit(edit, "Updated Successfully");
        assertEquals("[\"E1003\",\"E1010\"]", employee("E1004").get("l1").toString());
        // This lookup runs while Priya's second manager row is still on screen, so it checks that
        // the row's value is not carried into Sunil's update.
        lookUp(edit, "Sunil"); // he has no second manager, and Priya's is not sent for him
        // lookUp returns as soon as the layout is visible, and it already is here, so the test
        // waits until emp_name shows E1010 before it submits.
        waitUntil(() -> "E1010".equals(text(edit, R.id.emp_name)));
        submit(edit, "Updated Successfully");
        assertEquals("[\"E1002\"]", employee("E1010").get("l1").toString());
        lookUp(edit, "Priya");
        waitUntil(() -> "E1004".equals(text(edit, R.id.emp_name)));

        // Closing the second manager row drops E1010, so l1 is stored with the first manager only.
        edit.findViewById(R.id.close_1).performClick();
        submit(edit, "Updated Successfully");
        assertEquals("[\"E1003\"]", employee("E1004").get("l1").toString());
    }

    @Test
    public void lookupAndSubmitChecks() throws Exception {
        Edit_profile edit = openEditProfile();
        AutoCompleteTextView employee = edit.findViewById(R.id.employe_name);
        // Passing false to setText types the name without choosing it from the dropdown, so
        // getdata refuses at once and the toast can be read without waiting.
        employee.setText("Sunil", false);
        edit.findViewById(R.id.getdata).performClick();
        assertEquals("Select from list", toast());
        // This text has the list's Name-Number form, so it passes the local check and is refused
        // only when the lookup answers, which is why the test waits here.
        employee.setText("Nobody-E9999", false);
        edit.findViewById(R.id.getdata).performClick();
        waitForToast("No Such Employee!");

        lookUp(edit, "Sunil");
        // dual_1 opens the second manager row. Filling it with the first manager's name makes the
        // submit stop with a toast.
        edit.findViewById(R.id.dual_1).performClick();
        ((TextView) edit.findViewById(R.id.first_manager_2)).setText("Kavita Rao-E1002");
        submit(edit, "First Level Managers are same");
        edit.findViewById(R.id.close_1).performClick();
        // With the row closed again and the placeholder department chosen, the update fails and
        // the stored department stays Sales.
        select(edit.findViewById(R.id.department), "Select Department");
        submit(edit, "Update Failed");
        assertEquals("Sales", employee("E1010").getString("department"));
        ((AutoCompleteTextView) edit.findViewById(R.id.first_manager)).setText("Kavita Rao", false); // typed, not picked
        submit(edit, "Select Manager from list");
    }
}
