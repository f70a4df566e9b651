package com.pelvonex.sstravelapplication;

import static com.pelvonex.sstravelapplication.NewTafTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** B3: the TAF status list of a year, another year, the details sheet (id 7) and delete. */
public class TafStatusTest extends AppTestBase {

    @Test
    public void statusListShowsBothManagersOtherYearDetailsAndDelete() throws Exception {
        home_screen home = signIn("priya.nair", "priya123");
        home.findViewById(R.id.taf_status).performClick();
        taf_status_list status = follow(home);
        List<String> thisYear = List.of("T1001 Approval Pending Approval Pending", "T1002 Approved Approval Pending",
                "T1003 Request Denied Not Required");
        assertEquals(thisYear, rows(status.listView, R.id.refno, R.id.level1, R.id.level2));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickYear(status, year - 1);
        waitForToast("Data Not found");
        assertEquals(String.valueOf(year - 1), ((TextView) status.findViewById(R.id.yearstr)).getText().toString());
        assertEquals(0, status.listView.getAdapter().getCount());
        pickYear(status, year);
        waitUntil(() -> status.listView.getAdapter().getCount() == 3);

        click(status.listView, 1);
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
        assertEquals(thisYear.subList(1, 3), rows(status.listView, R.id.refno, R.id.level1, R.id.level2));
        assertFalse(serverState().getJSONArray("tafs").toString().contains("T1001"));
    }

    static void pickYear(View yearButton, int year) {
        yearButton.performClick();
        Dialog picker = latestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(year);
        picker.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pickYear(taf_status_list status, int year) {
        pickYear(status.findViewById(R.id.yr), year);
    }

    /** Each row of the list, as the texts of these views joined by spaces. */
    static List<String> rows(ListView list, int... ids) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids)
                text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
            out.add(text.toString());
        }
        return out;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The shown bottom sheet with this id on the host (the newest one if several). */
    static LiveTrackingFragment sheet(AppCompatActivity host, int id) throws Exception {
        LiveTrackingFragment[] found = new LiveTrackingFragment[1];
        waitUntil(() -> {
            for (Fragment fragment : host.getSupportFragmentManager().getFragments())
                if (fragment instanceof LiveTrackingFragment && ((LiveTrackingFragment) fragment).id == id && fragment.isAdded()
                        && !fragment.isRemoving() && ((LiveTrackingFragment) fragment).listView != null)
                    found[0] = (LiveTrackingFragment) fragment;
            return found[0] != null;
        });
        return found[0];
    }
}
