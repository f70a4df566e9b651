/*
 * Signs in as the employee and checks the TAF status list of the current year, with each trip's
 * reference and both approval levels. It then visits the previous year and comes back, opens one
 * row's details sheet, and deletes another row. The final check covers the list and the server's
 * stored TAFs.
 */
package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The TAF status list of a year, another year, the details sheet (id 7) and delete. */
public class TafStatusTest extends AppTestBase {

    @Test
    public void statusListShowsBothManagersOtherYearDetailsAndDelete() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.taf_status).performClick();
        taf_status_list status = follow(home);
        List<String> thisYear = List.of("T1001 Approval Pending Approval Pending", "T1002 Approved Approval Pending",
                "T1003 Request Denied Not Required");
        assertEquals(thisYear, rows(status.listView, R.id.refno, R.id.level1, R.id.level2));

        // The year comes from the device clock here, not from YEAR.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickYear(status.findViewById(R.id.yr), year - 1);
        waitForToast("Data Not found");
        // An empty year toasts "Data Not found", yet the label still shows the picked year and the
        // list is emptied.
        assertEquals(String.valueOf(year - 1), ((TextView) status.findViewById(R.id.yearstr)).getText().toString());
        assertEquals(0, status.listView.getAdapter().getCount());
        pickYear(status.findViewById(R.id.yr), year);
        waitUntil(() -> status.listView.getAdapter().getCount() == 3);

        click(status.listView, 1);
        // A row click offers actions; Detail opens sheet 7 with that trip's travel legs.
        press("Detail");
        LiveTrackingFragment details = sheet(status, 7);
        assertEquals(List.of("T1002 Chennai Mumbai FLIGHT 6E202 08:15 4800"),
                rows(details.listView, R.id.tid, R.id.from, R.id.to, R.id.mode, R.id.flightno, R.id.flighttime, R.id.approxfare));
        details.dismiss();

        click(status.listView, 0);
        press("Delete");
        press("Yes");
        waitForToast("deleted Successfully");
        waitUntil(() -> status.listView.getAdapter().getCount() == 2);
        // Deleting T1001 leaves the other two rows in their order, and the server no longer stores
        // it.
        assertEquals(thisYear.subList(1, 3), rows(status.listView, R.id.refno, R.id.level1, R.id.level2));
        assertFalse(serverState().getJSONArray("tafs").toString().contains("T1001"));
    }
}
