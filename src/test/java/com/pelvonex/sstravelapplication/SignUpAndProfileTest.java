/*
 * Exercises the sign-up screen and the profile screen shown for an account with missing data. It
 * checks each refusal toast, the extras that sign-up hands to profile, the account and employee
 * records on the server, and the login stored on the device. fill sets a view's text directly,
 * while pick and select choose from an auto-complete list and a spinner. anilsProfile signs in as
 * a seeded employee whose profile lacks managers. When asked, it also fills in the branch and both
 * managers, so each test can start from either state.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** Sign-up and the first profile, reached from the login screen. */
public class SignUpAndProfileTest extends AppTestBase {

    /**
     * The cast fails if the id does not belong to a TextView.
     */
    static void fill(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void unknownUserSignsUpAndIsAskedForProfile() throws Exception {
        signup signup = signIn("deepa.iyer", "deepa123"); // "not signed up"
        // The user name typed at login is carried over into sign-up.
        assertEquals("deepa.iyer", ((TextView) signup.findViewById(R.id.username)).getText().toString());
        // pick returns the list entry it chose; entries have the form name-dash-number.
        assertEquals("Deepa Iyer-E1006", pick(signup.findViewById(R.id.employee_id), "Deepa"));
        fill(signup, R.id.password, "deepa123");
        select(signup.findViewById(R.id.department), "Engineering");
        signup.findViewById(R.id.profile).performClick();

        profile profile = follow(signup);
        // Sign-up hands profile the user name, the number after the dash and the password as
        // extras.
        Intent sent = profile.getIntent();
        assertEquals("deepa.iyer", sent.getStringExtra("name"));
        assertEquals("E1006", sent.getStringExtra("id"));
        assertEquals("deepa123", sent.getStringExtra("pwd"));
        // The new account is expected at index 5 of the server's accounts array.
        JSONObject account = serverState().getJSONArray("accounts").getJSONObject(5);
        assertEquals("deepa.iyer|E1006|Engineering", account.getString("uname") + "|" + account.getString("emp_no") + "|" + account.getString("depart"));
    }

    @Test
    public void signUpChecksItsFieldsAndStoresTheLoginOfACompleteProfile() throws Exception {
        Activity login = follow(launch());
        login.findViewById(R.id.signup).performClick();
        signup signup = follow(login);
        AutoCompleteTextView empId = signup.findViewById(R.id.employee_id);
        fill(signup, R.id.username, "meena.pillai");
        fill(signup, R.id.password, "meena123");
        empId.setText("E1009");
        // Typed text that is not a list entry is refused before the dash is checked.
        signup.findViewById(R.id.profile).performClick();
        assertEquals("Select Employee ID from list", toast());
        empId.setText("Meena Pillai-", false); // no number after the dash
        signup.findViewById(R.id.profile).performClick();
        assertEquals("Enter Employee ID", toast());
        pick(empId, "Meena");
        // Choosing the placeholder entry counts as no department.
        select(signup.findViewById(R.id.department), "Select Department");
        signup.findViewById(R.id.profile).performClick();
        assertEquals("Select Department", toast());

        select(signup.findViewById(R.id.department), "Finance");
        signup.findViewById(R.id.non_ldap).performClick();
        // In non_ldap mode the user name, password and employee number must all be the same, which
        // the values entered here are not.
        signup.findViewById(R.id.profile).performClick();
        assertEquals("Username,password,employee ID should be same", toast());
        signup.findViewById(R.id.ldap).performClick();
        empId.setText("Priya Nair-E1004", false); // that employee already has an account
        signup.findViewById(R.id.profile).performClick();
        // The server's refusal starts sign-up again instead of home, and no login is stored.
        assertEquals(signup.class, follow(signup).getClass());
        assertNull(storedLogin());

        empId.setText("Meena Pillai-E1009", false);
        signup.findViewById(R.id.profile).performClick();
        assertEquals(home_screen.class, follow(signup).getClass());
        // A complete sign-up skips the profile screen and stores the login as these five strings.
        assertArrayEquals(new String[] {"1", "meena.pillai@example.com", "Finance", "meena.pillai", "meena123"}, storedLogin());
    }

    /** Signs in as anil.gupta (his seeded profile lacks managers: "data required") and picks a branch and both managers. */
    static profile anilsProfile(boolean fill) throws Exception {
        profile profile = signIn("anil.gupta", "anil123");
        // The emp_name view shows the employee number rather than a name.
        assertEquals("E1007", ((TextView) profile.findViewById(R.id.emp_name)).getText().toString());
        if (!fill)
            return profile;
        select(profile.findViewById(R.id.post_location), "Pune");
        // Choosing the post location fills branch_office after a delay, so the test waits for it.
        waitUntil(() -> "Pune Branch Office".equals(((TextView) profile.findViewById(R.id.branch_office)).getText().toString()));
        pick(profile.findViewById(R.id.first_manager), "Kavita");
        pick(profile.findViewById(R.id.second_manager), "Vikram");
        return profile;
    }

    @Test
    public void firstProfileStoresTheLoginAndTheNextStartSignsIn() throws Exception {
        profile profile = anilsProfile(true);
        profile.findViewById(R.id.dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // DatePicker months are zero-based, so month 11 is shown as 12 in 1985-12-02.
        picker.updateDate(1985, 11, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1985-12-02", ((TextView) profile.findViewById(R.id.dob)).getText().toString());
        fill(profile, R.id.contact_no, "9811111111");
        fill(profile, R.id.email_id, "anil.gupta@example.com");
        profile.findViewById(R.id.signin).performClick();

        assertEquals(home_screen.class, follow(profile).getClass());
        assertArrayEquals(new String[] {"1", "anil.gupta@example.com", "Human Resources", "anil.gupta", "anil123"}, storedLogin());
        JSONObject anil = employee("E1007");
        // l1 and l2 are JSON arrays that hold the picked managers as employee numbers.
        assertEquals("Pune|Pune Branch Office|[\"E1002\"]|[\"E1001\"]|1985-12-02|9811111111", anil.getString("posting_loc") + "|"
                + anil.getString("branch_office") + "|" + anil.get("l1") + "|" + anil.get("l2") + "|" + anil.getString("dob") + "|" + anil.getString("mob"));

        assertEquals(home_screen.class, follow(launch()).getClass()); // the stored password signs in again
    }

    @Test
    public void profileChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        profile profile = anilsProfile(false);
        // The placeholder entry counts as no post location.
        select(profile.findViewById(R.id.post_location), "Select Branch");
        profile.findViewById(R.id.signin).performClick();
        assertEquals("Enter Post Location", toast());

        select(profile.findViewById(R.id.post_location), "Pune");
        waitUntil(() -> "Pune Branch Office".equals(((TextView) profile.findViewById(R.id.branch_office)).getText().toString()));
        pick(profile.findViewById(R.id.first_manager), "Kavita");
        pick(profile.findViewById(R.id.second_manager), "Vikram");
        // dual_1 adds a second first-manager field, and naming the same manager there is refused.
        // close_1 removes that field again.
        profile.findViewById(R.id.dual_1).performClick();
        fill(profile, R.id.first_manager_2, "Kavita Rao-E1002");
        profile.findViewById(R.id.signin).performClick();
        assertEquals("Both first Managers are same.", toast());
        profile.findViewById(R.id.close_1).performClick();
        profile.findViewById(R.id.signin).performClick();
        // The date of birth is checked only after the managers pass.
        assertEquals("Enter DOB", toast());

        fill(profile, R.id.dob, "1985-12-02");
        fill(profile, R.id.contact_no, "9811111111");
        fill(profile, R.id.email_id, "anil.gupta");
        // The bare user name is refused as a mail ID.
        profile.findViewById(R.id.signin).performClick();
        assertEquals("Enter Mail ID", toast());
        fill(profile, R.id.email_id, "anil.gupta@example.com");
        ((AutoCompleteTextView) profile.findViewById(R.id.second_manager)).setText("Anil Gupta-E1007", false);
        profile.findViewById(R.id.signin).performClick();
        // Naming the employee as his own manager gets past the screen's checks and is refused
        // after a wait, hence waitForToast.
        waitForToast("An employee cannot be his own manager");
        ((AutoCompleteTextView) profile.findViewById(R.id.second_manager)).setText("Vikram Rao", false); // typed, not picked
        profile.findViewById(R.id.signin).performClick();
        assertEquals("Select Manager from list", toast());
        // None of the refusals stored a login or started another screen.
        assertNull(storedLogin());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
