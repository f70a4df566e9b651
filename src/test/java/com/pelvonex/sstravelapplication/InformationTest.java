/*
 * Drives the GST information screen and the branch accountant sheet through Robolectric, signed in
 * as a seeded employee. The GST test switches between the branch and state panels and filters each
 * list through its SearchView. It then opens a row's detail and checks the share chooser. The
 * accountant test dials from a row's call button, first with CALL_PHONE denied and then granted,
 * and again from a row click's confirm dialog. answerPermission and assertDials consume started
 * intents from the home screen's shadow in order, so each call must match the next intent the app
 * started.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.Test;

/** GST_information, and the branch accountants (sheet 8). */
public class InformationTest extends AppTestBase {

    @Test
    public void gstInformationShowsSharesBranchesAndStates() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.gst_info).performClick();
        GST_information gst = follow(home);
        View branches = gst.findViewById(R.id.branchinfo), states = gst.findViewById(R.id.stateinfo);
        // The branch panel starts hidden, and only the branchgst button shows it; showing it keeps
        // the state panel hidden.
        assertEquals(View.GONE, branches.getVisibility());
        gst.findViewById(R.id.branchgst).performClick();
        assertEquals(View.VISIBLE, branches.getVisibility());
        assertEquals(View.GONE, states.getVisibility());

        ListView list = gst.findViewById(R.id.list);
        ((SearchView) gst.findViewById(R.id.search_branch)).setQuery("pu", false);
        // The test polls instead of asserting at once, because the adapter count is only right
        // after the query "pu" has been applied to the list.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        click(list, 0);
        Dialog detail = latestDialog();
        // The five detail fields are compared as one string, joined with single spaces in the
        // order the ids are passed.
        assertEquals("PUNE " + gst.getString(R.string.pune_gst) + " " + gst.getString(R.string.pune) + " "
                        + gst.getString(R.string.pune_mail) + " " + gst.getString(R.string.pune_phone),
                text(detail.getWindow().getDecorView(), R.id.title, R.id.gst_num, R.id.address, R.id.email_id, R.id.phone));
        detail.findViewById(R.id.share_whatsapp).performClick();
        // The share button starts a chooser, not the send itself. The real ACTION_SEND is wrapped
        // in the chooser's EXTRA_INTENT, and its text joins labelled fields with blank lines.
        Intent chooser = shadowOf(gst).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("State : PUNE\n\nGST No. : 27AADCS5069D1ZC\n\nAddress : Pune branch office\n\nE-Mail : pune@example.com\n\nPhone : "
                + gst.getString(R.string.pune_phone), send.getStringExtra(Intent.EXTRA_TEXT));

        // Pressing stategst swaps the panels the other way round: the branch panel is hidden again
        // and the state panel shown.
        gst.findViewById(R.id.stategst).performClick();
        assertEquals(View.GONE, branches.getVisibility());
        assertEquals(View.VISIBLE, states.getVisibility());
        ListView stateList = gst.findViewById(R.id.list1);
        ((SearchView) gst.findViewById(R.id.search_state)).setQuery("ker", false);
        waitUntil(() -> stateList.getAdapter().getCount() == 1);
        click(stateList, 0);
        // A state row opens a bottom sheet rather than a dialog, so its contents are read from the
        // sheet's own list.
        LiveTrackingFragment sheet = sheet(gst, 10);
        assertEquals("STATE GST NUMBER", text(sheet.getView(), R.id.title));
        // The "ker" filter leaves one state, and the sheet lists that state with its number.
        assertEquals(List.of("KERALA 32AADCS5069D1ZL"), rows(sheet.listView, R.id.state, R.id.gstno));
    }

    @Test
    public void branchAccountantIsDialledFromItsCallButtonOrItsRow() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.branch_accountant).performClick();
        LiveTrackingFragment sheet = sheet(home, 8);
        // The sheet lists one accountant, whose mobile number is the one every dial below must
        // carry.
        assertEquals(List.of("E1008 Suresh Babu 9800000008"), rows(sheet.listView, R.id.empno, R.id.empname, R.id.mobilno));
        ListView list = sheet.listView;
        View row = row(list, 0);

        // The first press asks for CALL_PHONE, and denying it only shows a toast; nothing is
        // dialled.
        row.findViewById(R.id.call).performClick();
        answerPermission(home, PackageManager.PERMISSION_DENIED);
        assertEquals("Need permission to make call", toast());
        // The second press asks again. Granting the permission on the shadow application before
        // answering makes the app's own permission check pass, so it dials.
        row.findViewById(R.id.call).performClick();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answerPermission(home, PackageManager.PERMISSION_GRANTED);
        assertDials(home, "tel:9800000008");
        // With the permission now held, a press dials straight away and opens no request, which is
        // why assertDials follows without answerPermission.
        row.findViewById(R.id.call).performClick();
        assertDials(home, "tel:9800000008");

        // Clicking the row itself opens a confirm dialog; pressing its negative button still leads
        // to a dial.
        list.performItemClick(row, 0, 0);
        AlertDialog confirm = (AlertDialog) latestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the queued click handler so the dial intent exists before it is read.
        idle();
        assertDials(home, "tel:9800000008");
    }

    /** The user answers the permission dialog that the call button opened. */
    static void answerPermission(home_screen home, int answer) {
        // Robolectric records a permission request as a started activity with the
        // REQUEST_PERMISSIONS action. Consuming it here also keeps it from being read later as the
        // dial intent.
        Intent dialog = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        // The answer is returned the way the system permission activity does it: the names and
        // results extras in a RESULT_OK intent, which the activity turns into its permission
        // result callback.
        shadowOf(home).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {answer}));
        // Running the main looper lets the app's callback, and any toast or dial it triggers,
        // happen before the caller asserts.
        idle();
    }

    /**
     * Reads only the next started intent, so it fails if anything else was started first; the
     * expected number must include the tel: scheme.
     */
    static void assertDials(home_screen home, String number) {
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getDataString());
    }
}
