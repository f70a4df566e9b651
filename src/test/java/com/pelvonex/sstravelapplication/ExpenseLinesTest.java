package com.pelvonex.sstravelapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The expense lines of a statement, with a bill uploaded and downloaded; statement_info reloads afterwards. */
public class ExpenseLinesTest extends AppTestBase {
    /**
     * These exact bytes are compared after the upload's Base64 decode and after the download, so
     * any change in how the file is read or written shows up.
     */
    static final byte[] BILL = "%PDF-1.4\n% taxi bill 650\n%%EOF\n".getBytes();

    /** Serves the files the test wrote into the cache dir, as a document picker's provider would. */
    public static class Bills extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The type depends only on the path suffix. .pdf gives application/pdf and anything else
         * gives text/plain, which is why notes.txt is refused and bill.pdf is stored with mime
         * application/pdf.
         */
        @Override public String getType(Uri uri) { return uri.getPath().endsWith(".pdf") ? "application/pdf" : "text/plain"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The cache file named by the Uri's last segment is opened read-only whatever mode is
            // asked for, and a missing file throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Only getType and openFile serve files; the other operations return null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Answers the upload button's ACTION_GET_CONTENT with a file the test wrote, or with one already there when bytes is null. */
    static void pick(Activity lines, String name, byte[] bytes) throws Exception {
        // When bytes is null the file must already exist, like the named pipe created in the test.
        if (bytes != null) Files.write(new File(lines.getCacheDir(), name).toPath(), bytes);
        // The picker Intent is taken from the shadow's queue of started activities, so pick must
        // follow the upload click that started it.
        Intent picker = shadowOf(lines).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The result carries RESULT_OK and the Uri, just as a picker's answer would.
        shadowOf(lines).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.bills/" + name)));
    }

    static void fill(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    @Test
    public void expenseLinesEditedAddedWithBillDownloadedAndDeleted() throws Exception {
        // The authority test.bills matches the Uris that pick builds, so resolving them reaches
        // Bills.
        Robolectric.setupContentProvider(Bills.class, "test.bills");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download saves under the external storage directory, so storage is reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        statement_info s = openStatement("TAF2001");
        s.findViewById(R.id.travel_expense_detail).performClick();
        travel_expense lines = follow(s);
        waitUntil(() -> lines.listView.getAdapter() != null && lines.listView.getAdapter().getCount() == 2);

        // Edit the hotel row: its GST choice is kept, so Submit works without picking it again.
        row(lines.listView, 0).findViewById(R.id.edit).performClick();
        Dialog edit = latestDialog();
        // idle lets the dialog fill its fields, such as the stored GST number, before they are
        // read.
        idle();
        assertEquals("27AAACH1234F1Z5", ((TextView) edit.findViewById(R.id.gstno)).getText().toString());
        fill(edit, R.id.amount, "4300");
        edit.findViewById(R.id.submit).performClick();
        assertEquals("Select Document Option", toast());
        // same_file keeps the existing bill, so the row keeps hotel_bill.pdf and its GST number
        // while only the amount changes.
        edit.findViewById(R.id.same_file).performClick();
        edit.findViewById(R.id.submit).performClick();
        waitUntil(() -> statement("TAF2001").getJSONArray("rows").getJSONObject(0).getString("amt").equals("4300"));
        JSONObject hotel = statement("TAF2001").getJSONArray("rows").getJSONObject(0);
        assertEquals("27AAACH1234F1Z5", hotel.getString("gst"));
        assertEquals("hotel_bill.pdf", hotel.getString("fl_name"));

        // Add a line with a PDF bill; a file of another kind is refused.
        lines.findViewById(R.id.add).performClick();
        Dialog add = latestDialog();
        idle();
        add.findViewById(R.id.upload).performClick();
        pick(lines, "notes.txt", "not a bill".getBytes());
        assertEquals("Upload only PDF/image notes.txt", toast());
        add.findViewById(R.id.upload).performClick();
        // The provider's file is a pipe here, which holds fewer bytes at first than the bill has.
        File pipe = new File(lines.getCacheDir(), "bill.pdf");
        // mkfifo makes bill.pdf a named pipe. The writer thread sends 10 bytes, pauses 300 ms and
        // sends the rest, so an early read sees only part of the bill, and the decoded data equals
        // BILL only if the upload reads to end of file.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        new Thread(() -> {
            // Opening a FIFO for writing blocks until a reader opens it, so the thread waits until
            // the upload opens the file.
            try (FileOutputStream out = new FileOutputStream(pipe)) {
                out.write(BILL, 0, 10);
                out.flush();
                Thread.sleep(300);
                out.write(BILL, 10, BILL.length - 10);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        pick(lines, "bill.pdf", null);
        // The upload button shows the file's name once the file has been taken.
        waitUntil(() -> ((TextView) add.findViewById(R.id.upload)).getText().toString().equals("bill.pdf"));
        add.findViewById(R.id.date).performClick();
        // The date is stored as YEAR-03-12.
        pickDate(Integer.parseInt(YEAR), 3, 12);
        fill(add, R.id.location, "Pune");
        fill(add, R.id.day, "1");
        fill(add, R.id.invoice, "HT552");
        // gstnot leaves the line without a GST number, and it is stored as NA.
        add.findViewById(R.id.gstnot).performClick();
        // A submit refused for the missing amount keeps nothing of the reason typed before it.
        ((Spinner) add.findViewById(R.id.purpose)).setSelection(6);
        idle();
        fill(add, R.id.otherspurpose, "Parking");
        add.findViewById(R.id.submit).performClick();
        assertEquals("Enter Amount", toast());
        fill(add, R.id.otherspurpose, "Toll");
        fill(add, R.id.amount, "650");
        add.findViewById(R.id.submit).performClick();
        waitUntil(() -> lines.listView.getAdapter().getCount() == 3);
        JSONObject added = statement("TAF2001").getJSONArray("rows").getJSONObject(2);
        assertEquals(YEAR + "-03-12 Others-Toll Pune 650 NA bill.pdf application/pdf", text(added, "date", "pur", "loc", "amt", "gst", "fl_name", "mime"));
        // The stored data is the bill in Base64, and it must decode to BILL byte for byte,
        // including the 10 bytes written before the pause.
        assertArrayEquals(BILL, Base64.getDecoder().decode(added.getString("data")));

        // View it and download the bill: the bytes saved are the bytes uploaded.
        row(lines.listView, 2).findViewById(R.id.view1).performClick();
        Dialog view = latestDialog();
        assertTrue(texts(view.getWindow().getDecorView()).contains("HT552"));
        view.findViewById(R.id.viewfile).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "SS_TMS/bill.pdf");
        waitUntil(() -> texts(latestDialog().getWindow().getDecorView()).contains("Document Downloaded Successfully"));
        assertArrayEquals(BILL, Files.readAllBytes(saved.toPath()));

        // Delete the taxi line.
        row(lines.listView, 1).findViewById(R.id.delete).performClick();
        press("Yes");
        waitForToast("Removed Successfully");
        waitUntil(() -> lines.listView.getAdapter().getCount() == 2);
        JSONArray rows = statement("TAF2001").getJSONArray("rows");
        // With the line at index 1 deleted, the added HT552 line moves up to index 1.
        assertEquals("HT552", rows.getJSONObject(1).getString("inv"));

        // Back on statement_info, the changed lines make it reload.
        lines.onBackPressed();
        // Returning to statement_info makes it fetch the lines again, so its travel_expense_data
        // picks up the added HT552 line.
        returnTo(s, lines);
        waitUntil(() -> s.travel_expense_data.contains("HT552"));
    }
}
