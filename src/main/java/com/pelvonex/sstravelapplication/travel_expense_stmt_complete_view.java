/*
 * Loads one expense statement by TAF number, year and email, and writes it into text views. In
 * manager mode the user can approve the statement or return it with remarks. Approve posts at
 * once; Return first opens remarks_expense for a result, and onActivityResult then numbers the
 * remarks and posts them. Both paths go through decision, which builds the JSON body, and
 * server_call, which sends GET when there is no body and POST otherwise. The screen closes only
 * when the service replies submitted successfully.
 */
package com.pelvonex.sstravelapplication;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a whole expense statement read-only. Opened with "btn_enable" (manager mode) it also
 * offers Approve, and Return with remarks collected by remarks_expense; the decision is posted to
 * expense_statement_approval.
 */
public class travel_expense_stmt_complete_view extends AppCompatActivity {
    /**
     * mgr comes only from the intent and is sent unchanged in the decision body.
     */
    String taf_no_data, year, email, mgr;
    TextView employee, taf, period, sectors, cost, expenses, remarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_expense_stmt_complete_view);
        setTitle("Statement");
        taf_no_data = getIntent().getStringExtra("taf_no_data");
        year = getIntent().getStringExtra("select_year");
        email = getIntent().getStringExtra("email");
        mgr = getIntent().getStringExtra("mgr");
        // Without an email extra, the email of the last stored login (column 1) is used for the
        // load request.
        if (email == null) {
            Cursor cursor = new database(this).showlogin();
            if (cursor.moveToLast())
                email = cursor.getString(1);
            cursor.close();
        }
        employee = findViewById(R.id.employee);
        taf = findViewById(R.id.taf);
        period = findViewById(R.id.period);
        sectors = findViewById(R.id.sectors);
        cost = findViewById(R.id.cost);
        expenses = findViewById(R.id.expenses);
        remarks = findViewById(R.id.remarks);
        Button approve = findViewById(R.id.approve);
        Button return_stmt = findViewById(R.id.return_stmt);
        // Only the presence of the extra counts, not its value; without it the buttons keep the
        // layout's visibility, though their listeners are attached either way.
        if (getIntent().getStringExtra("btn_enable") != null) {
            approve.setVisibility(View.VISIBLE);
            return_stmt.setVisibility(View.VISIBLE);
        }
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Approval sends an empty remark array with a count of 0.
                decision("approved", new JSONArray(), "0");
            }
        });
        return_stmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(new Intent(travel_expense_stmt_complete_view.this, remarks_expense.class), 1);
            }
        });
        server_call(1, "https://travel-api.example/IpSrvc.svc/taf_details_statement_new/" + taf_no_data + "/" + year + "/" + email, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled remarks screen posts nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                JSONArray remark = new JSONArray(data.getStringExtra("json_ary"));
                // Adds a 1-based serial to each remark as a string, so three remarks get sl 1, 2
                // and 3.
                for (int i = 0; i < remark.length(); i++)
                    remark.getJSONObject(i).put("sl", String.valueOf(i + 1));
                // The count is passed through from remarks_expense, not taken from
                // remark.length().
                decision("returned", remark, data.getStringExtra("json_cnt"));
            } catch (JSONException e) {
                // Bad remark JSON is only logged, and no decision is posted.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both actions; they differ only in status, the remark array and re_c.
     */
    void decision(String status, JSONArray remark, String count) {
        try {
            JSONObject body = new JSONObject();
            body.put("taf_no", taf_no_data);
            body.put("yot", year);
            body.put("mgr", mgr);
            body.put("status", status);
            body.put("remark", remark);
            body.put("re_c", count);
            server_call(2, "https://travel-api.example/IpSrvc.svc/expense_statement_approval", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** nos 1 loads the statement, nos 2 posts the manager's decision. */
    void server_call(final int nos, String url, String body) {
        new Asynch_GET(this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {
                try {
                    // The reply arrives already unwrapped by Asynch_GET.fetch, so it parses
                    // directly as a JSON object.
                    if (nos == 1) {
                        show(new JSONObject(response));
                    } else {
                        Toast.makeText(travel_expense_stmt_complete_view.this, response, Toast.LENGTH_SHORT).show();
                        // Any other reply is shown as a toast and the screen stays open.
                        if (response.trim().equals("submitted successfully"))
                            finish();
                    }
                } catch (JSONException e) {
                    // Covers a reply that is not a JSON object and any required key missing in
                    // show.
                    e.printStackTrace();
                    Toast.makeText(travel_expense_stmt_complete_view.this, "No Data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                Toast.makeText(travel_expense_stmt_complete_view.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        }).execute(url, body == null ? "GET" : "POST", body, "PROGRESS");
    }

    /**
     * getString throws on a missing top-level key, which responsecall reports as No Data; views
     * set before that key keep their new text.
     */
    void show(JSONObject statement) throws JSONException {
        employee.setText(statement.getString("emp_name") + " (" + statement.getString("emp_no") + ")");
        taf.setText("TAF " + taf_no_data + " / TID " + statement.getString("tid") + " / " + statement.getString("yot"));
        period.setText(statement.getString("dot_st") + " " + statement.getString("st_time") + " to "
                + statement.getString("dot_et") + " " + statement.getString("et_time"));
        sectors.setText(lines(statement.getJSONArray("sec_det"), "from", "to", "date", "day"));
        cost.setText(lines(statement.getJSONArray("cost"), "region", "depart", "cost", "pern"));
        expenses.setText(lines(statement.getJSONArray("exp_det"), "date", "pur", "ty", "loc", "inv", "amt", "fl_name"));
        remarks.setText(lines(statement.getJSONArray("remark"), "a_re", "e_re"));
    }

    /** One line per row: the given keys' values joined by " / ". */
    static String lines(JSONArray rows, String... keys) throws JSONException {
        // Keys missing from a row print as empty because optString is used. Example: rows
        // [{"from":"Pune","to":"Goa","date":"d1","day":"Mon"}] with keys from, to, date, day give
        // Pune / Goa / d1 / Mon.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            for (int k = 0; k < keys.length; k++)
                text.append(k == 0 ? "" : " / ").append(rows.getJSONObject(i).optString(keys[k]));
            text.append('\n');
        }
        // An empty array gives None. trim drops the last newline, so rows whose values are all
        // empty can give an empty string rather than None.
        return text.length() == 0 ? "None" : text.toString().trim();
    }
}
