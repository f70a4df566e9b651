/*
 * Main menu activity: reads the signed-in user's email and department from the local login table,
 * routes every menu entry to onClick, and stores the dark-mode choice. An entry either starts a
 * screen directly or goes through server_call. server_call fetches data with Asynch_GET behind a
 * progress dialog and, depending on a numeric id, starts a screen with the reply or shows it in a
 * LiveTrackingFragment sheet. email, dept and year feed every request URL, and execquery can
 * change year later.
 */
package com.pelvonex.sstravelapplication;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Landing screen after sign-in: one entry for each screen that nothing else starts, the Open TAF,
 * branch accountant and statement sheets, and the dark-mode switch. Fields are set in onCreate
 * only, since taf_status_list constructs this class without a Context.
 */
public class home_screen extends AppCompatActivity implements View.OnClickListener {
    /**
     * These stay null if no login row exists, and requests then carry the text null in their URLs.
     */
    String email, dept, year;
    static final String SERVER = "https://travel-api.example/IpSrvc.svc/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        setTitle("SS Travel");
        // The newest row wins: column 1 holds the email and column 2 the department.
        Cursor cursor = new database(this).showlogin();
        if (cursor.moveToLast()) {
            email = cursor.getString(1);
            dept = cursor.getString(2);
        }
        cursor.close();
        // Defaults to the current calendar year until execquery replaces it.
        year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        int[] entries = {R.id.new_taf, R.id.onbehalf, R.id.taf_status, R.id.open_taf, R.id.approval_taf,
                R.id.additional_advance, R.id.my_statements, R.id.stmt_submitted, R.id.stmt_approved,
                R.id.stmt_approvals, R.id.gst_info, R.id.branch_accountant, R.id.edit_profile};
        for (int entry : entries)
            findViewById(entry).setOnClickListener(this);
        Switch darkMode = findViewById(R.id.dark_mode);
        // The state is set before the listener is attached, so restoring it does not write the
        // preference again.
        darkMode.setChecked(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        darkMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Saves 1 or 0 locally, then applies the matching night mode for the whole app.
                new database(home_screen.this).insertData(checked ? "1" : "0");
                AppCompatDelegate.setDefaultNightMode(checked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Entries that need server data pass a request id to server_call, and that id decides what
        // is done with the reply.
        int id = view.getId();
        if (id == R.id.new_taf)
            server_call(20, SERVER + "emp_details/" + email);
        else if (id == R.id.onbehalf)
            startActivity(new Intent(this, travel_onbehalf_of.class).putExtra("eid", email));
        else if (id == R.id.taf_status)
            server_call(21, SERVER + "taf_list/" + email + "/0/" + year);
        else if (id == R.id.open_taf)
            execquery("0", year, 1);
        else if (id == R.id.approval_taf)
            startActivity(new Intent(this, Approval_taf.class));
        else if (id == R.id.additional_advance)
            server_call(22, SERVER + "incre_reporting_employees/" + email);
        else if (id == R.id.my_statements)
            startActivity(new Intent(this, statement_info_all.class).putExtra("eid", email));
        else if (id == R.id.stmt_submitted)
            server_call(12, SERVER + "statement_submitted/" + year + "/" + email);
        else if (id == R.id.stmt_approved)
            server_call(13, SERVER + "statement_approved/" + year + "/" + email);
        else if (id == R.id.stmt_approvals)
            startActivity(new Intent(this, statement_approval_list.class));
        else if (id == R.id.gst_info)
            startActivity(new Intent(this, GST_information.class));
        else if (id == R.id.branch_accountant)
            server_call(8, SERVER + "branch_accountant/" + email);
        else if (id == R.id.edit_profile)
            startActivity(new Intent(this, Edit_profile.class).putExtra("empemail", email));
    }

    /** Mode 1 opens the Open TAF sheet with the user's TAFs of that year that match the query ("0": all). */
    public void execquery(String query, String year, int mode) {
        // Other modes do nothing. Example: execquery("0", y, 1) stores y, then requests
        // open_taf/<email>/0/y for sheet id 1.
        if (mode == 1) {
            this.year = year;
            server_call(1, SERVER + "open_taf/" + email + "/" + query + "/" + year);
        }
    }

    /** Ids 1, 8, 12 and 13 show the reply in that sheet; 20, 21 and 22 open a screen with it. */
    void server_call(final int nos, String url) {
        new Asynch_GET(this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {
                try {
                    // Id 20: the first element of the reply array supplies emp_no; an empty array
                    // throws here and shows Data Not Found.
                    if (nos == 20) {
                        JSONObject employee = new JSONArray(response).getJSONObject(0);
                        startActivity(new Intent(home_screen.this, new_travel_application.class)
                                .putExtra("emp_no", employee.getString("emp_no")).putExtra("emp_dept", dept));
                    } else if (nos == 21) {
                        // Id 21: the reply object goes through taf_status_list.merge and is passed
                        // as a string extra, along with tafno 0 and the current year.
                        startActivity(new Intent(home_screen.this, taf_status_list.class)
                                .putExtra("maindata", taf_status_list.merge(new JSONObject(response)).toString())
                                .putExtra("year", year).putExtra("tafno", "0").putExtra("email", email));
                    } else if (nos == 22) {
                        // Id 22: only the emp_list array of the reply is passed on.
                        startActivity(new Intent(home_screen.this, Additional_Advance.class)
                                .putExtra("json", new JSONObject(response).getJSONArray("emp_list").toString())
                                .putExtra("email", email));
                    } else {
                        // Ids 1, 8, 12, 13 and any other value: the raw reply goes to a sheet
                        // keyed by nos, which also receives this activity and the year.
                        LiveTrackingFragment sheet = new LiveTrackingFragment(response, nos, home_screen.this, year);
                        sheet.show(getSupportFragmentManager(), sheet.getTag());
                    }
                } catch (Exception e) {
                    // Parse errors and missing keys land here; transport failures reach
                    // exceptioncall instead.
                    e.printStackTrace();
                    Toast.makeText(home_screen.this, "Data Not Found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                Toast.makeText(home_screen.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        }).execute(url, "GET", null, "PROGRESS");
    }
}
