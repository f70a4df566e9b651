/*
 * Loads, edits and sends back a travel expense statement for one TAF number passed in by the
 * launching intent. onCreate reads the intent extras and calls server_call(2). That call fills the
 * period-of-travel strings, the sector, remark and cost-centre JSON strings, and the "new" or
 * "edit" status. Row clicks open child screens with request codes 1 to 4, and onActivityResult
 * writes the JSON they return back into the same fields. Save, Complete View and Submit rebuild
 * the request body with json_creation, check the period, sectors, remarks and cost-centre
 * percentages, and then POST through server_call(3). Every network call goes through Asynch_GET,
 * and its callback branches on the same number that chose the URL.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class statement_info extends AppCompatActivity  {
    TextView sectors_travel,travel_expense_detail,period_travel,cost_center;
    TextView  taf_no,select_year;
    String year;
    /**
     * year2, month and day are set from today just before the date picker opens. After a pick,
     * month holds the 1-based value and not the Calendar 0-based one.
     */
    int year2, month, day;
    TextView from_date,to_date,from_time,to_time,emp_name,emp_no1,emp_tid,advance,location;
    Button save_period,cancel_period;
    TextView date;
    /**
     * The current year is read once, when the activity object is built, and it centres the
     * ±50-year range of the year picker.
     */
    int year1 = Calendar.getInstance().get((Calendar.YEAR));
    /**
     * The start date begins as the text "null", not blank, and the row-click guards test for
     * exactly that text. The period dialog has no control that changes it, so only a
     * server_call(2) response replaces it.
     */
    String from_datestr="null";
    String from_timestr="";

    /**
     * A blank to_datestr, to_timestr or from_timestr means that value has not been entered yet.
     * The save, complete and submit guards reject blanks after trimming.
     */
    String to_datestr="";
    String to_timestr="";
    String taf_no_data="";

    TextView statustv;
    String remarkinfo="";
    /**
     * The remark count is held as text and sent unchanged as "re_c". It starts at "0" until the
     * server or the remarks screen supplies one.
     */
    String remarkcnt="0";
    Button completeview,remarks,save,submitfinal;
    /**
     * Set only by Complete View, so that the next server_call(3) response opens the complete view
     * instead of showing the server text. It is cleared again on success and on a transport error.
     */
    boolean complete_view;
    LinearLayout detaillayout;
    /**
     * jsonObject is the body for server_call(3) and jsonObjectnew the body for server_call(4).
     * Each stays null until json_creation or createjson_new first runs.
     */
    JSONObject jsonObject,jsonObjectnew;
    /**
     * Holds the trimmed "status" from the details response. The expense row acts only on "new" or
     * "edit" and ignores any other value.
     */
    String stsnew_str="";
    /**
     * The sector count starts null and the sector JSON starts blank. Both are replaced by
     * server_call(2) or by the sectors screen result.
     */
    String sectors_travelled_cnt,sectors_travelled_data="";
    String travel_expense_cnt,travel_expense_data="";
    /**
     * Cost-centre JSON text. It is null until server_call(2) or the cost-centre screen sets it,
     * and both chk_costcenter and json_creation parse it.
     */
    String cost_center_data;
    /**
     * Value received as "man" in the details response and echoed back unchanged in both request
     * bodies.
     */
    String man="";
    String status="";
    Internet_status internet_status,internetStatus;
    /**
     * TAF numbers from the year-list call. It is cleared before each refill so that repeated year
     * picks do not pile up entries.
     */
    ArrayList arrayList=new ArrayList();
    String response_data="";
    String email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_info);
        setTitle("Travel Expenses Statement");
        // Two Internet_status objects are created; only internet_status is consulted by the click
        // handlers shown here.
        internetStatus = new Internet_status(this);
        sectors_travel =findViewById(R.id.sectors_travel);

        travel_expense_detail =findViewById(R.id.travel_expense_detail);
        period_travel=findViewById(R.id.period_travel);
        cost_center=findViewById(R.id.cost_center);
        select_year=findViewById(R.id.select_year);
        taf_no=findViewById(R.id.taf_no);
        emp_name= findViewById(R.id.emp_name);
        emp_no1=findViewById(R.id.emp_no);
        emp_tid=findViewById(R.id.emp_tid);
        internet_status = new Internet_status(this);
        completeview=findViewById(R.id.completeview);
        save=findViewById(R.id.save);
        submitfinal=findViewById(R.id.submitfinal);
        remarks=findViewById(R.id.remarks);
        detaillayout =findViewById(R.id.detaillayout);
        advance=findViewById(R.id.advance);
        location=findViewById(R.id.location);
        try {

            // getStringExtra returns null for a missing extra, so trim() would throw here. The
            // outer catch would then skip every listener registered below.
            email=getIntent().getStringExtra("email").trim();
            // This current-year value is replaced a few lines below by the "year" extra.
            // select_year shows that extra.
            year=Calendar.getInstance().get(Calendar.YEAR)+"";

            taf_no.setText(getIntent().getStringExtra("taf"));
            // taf_no_data and the select_year text must both be set before server_call(2), because
            // that call builds its URL from them.
            taf_no_data =getIntent().getStringExtra("taf");
            year=getIntent().getStringExtra("year");
            select_year.setText(year);
            advance.setText(getIntent().getStringExtra("advance"));
            location.setText(getIntent().getStringExtra("loc"));
            server_call(2);
            // The detail area is shown at once, before the details response arrives. A later empty
            // TAF list from server_call(1) hides it again.
            detaillayout.setVisibility(View.VISIBLE);
            period_travel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    period_of_travel();
                }
            });

            sectors_travel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // The period counts as complete when the end date and both times are
                        // non-blank and the start date is no longer the text "null". The start
                        // date is not tested for blank here.
                        if (!to_datestr.trim().equals("") && !from_timestr.trim().equals("") && !to_timestr.trim().equals("") && !from_datestr.trim().equals("null")) {
                            Intent sectors_intent = new Intent(statement_info.this, sectors_travelled.class);
                            // The sectors screen receives the current sector JSON, its count and
                            // the period bounds. It answers on request code 1 with "json_sector"
                            // and "json_sector_cnt".
                            sectors_intent.putExtra("data", sectors_travelled_data);
                            sectors_intent.putExtra("datacnt", sectors_travelled_cnt);
                            sectors_intent.putExtra("fromdate", from_datestr);
                            sectors_intent.putExtra("todate", to_datestr);
                            startActivityForResult(sectors_intent, 1);
                        }
                        else {
                            Toast.makeText(statement_info.this,"Complete Period of Travel",Toast.LENGTH_SHORT).show();
                            period_of_travel();
                        }

                }
            });


            cost_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!to_datestr.trim().equals("") && !from_timestr.trim().equals("") && !to_timestr.trim().equals("") && !from_datestr.trim().equals("null")) {
                        // The cost-centre screen gets the current cost JSON and the shown employee
                        // number. Request code 4 brings back "costcenterdata".
                        Intent cost_intent = new Intent(statement_info.this, costcenter_type_of_expense.class);
                        cost_intent.putExtra("costcenterdata", cost_center_data);
                        cost_intent.putExtra("emp_no", emp_no1.getText().toString().trim());
                        startActivityForResult(cost_intent, 4);
                    }
                    else {
                        Toast.makeText(statement_info.this,"Complete Period of Travel",Toast.LENGTH_SHORT).show();
                        period_of_travel();
                    }
                }
            });


            travel_expense_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The expense screen opens only when every sector entry is filled. For a
                        // "new" statement the basic details are posted first with server_call(4),
                        // and that callback opens the expense screen on success; an "edit"
                        // statement opens it directly.
                        if(chk_sectors_travel_isEmpty()) {
                            if (stsnew_str.trim().equals("new")) {
                                createjson_new();
                                server_call(4);
                            } else if (stsnew_str.trim().equals("edit")) {
                                // "Select Year" is the placeholder text of select_year, so no year
                                // has been chosen while it still shows.
                                if (!select_year.getText().toString().trim().equals("Select Year")) {
                                    Intent tx = new Intent(statement_info.this, travel_expense.class);
                                    tx.putExtra("taf_no_data", taf_no_data);
                                    tx.putExtra("select_year", select_year.getText().toString().trim());
                                    tx.putExtra("email", email);
                                    tx.putExtra("fromdate", from_datestr);
                                    tx.putExtra("todate", to_datestr);
                                    // Request code 2: when the expense screen returns RESULT_OK,
                                    // onActivityResult fetches the whole statement again.
                                    startActivityForResult(tx, 2);
                                } else {
                                    Toast.makeText(statement_info.this, "Select Year and TAF No.", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                        else{
                            Toast.makeText(statement_info.this, "Sectors Travel Not Completed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            completeview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (internet_status.internet_status()) {
                        // The body is rebuilt before the checks, so jsonObject holds the current
                        // fields even when a check below blocks the send.
                        json_creation("save");
                        // This guard differs from the row-click guard. It wants the start date and
                        // both times non-blank, and the end date neither blank nor "null".
                        if (!from_datestr.trim().equals("") && !to_datestr.trim().equals("") && !to_datestr.trim().equals("null") && !from_timestr.trim().equals("") && !to_timestr.trim().equals("")) {
                            if(chk_sectors_travel_isEmpty()) {

                                // complete_view is set only after every check passes, so a blocked
                                // attempt leaves it false.
                                complete_view = true;
                                server_call(3);
                            }else {
                                Toast.makeText(statement_info.this, "Sectors Travel Not Completed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(statement_info.this, "Enter Date and time in period of travel.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(statement_info.this, "Check Internet Connectivity", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (internet_status.internet_status()) {
                        // "save" makes json_creation send status "pending". The response text is
                        // then shown as a toast by the server_call(3) callback.
                        json_creation("save");
                        if (!from_datestr.trim().equals("") && !to_datestr.trim().equals("") && !to_datestr.trim().equals("null") && !from_timestr.trim().equals("") && !to_timestr.trim().equals("")) {
                            if(chk_sectors_travel_isEmpty()) {
                                server_call(3);
                            } else {
                                Toast.makeText(statement_info.this, "Sectors Travel Not Completed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(statement_info.this, "Enter Date and time in period of travel.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(statement_info.this, "Check Internet Connectivity", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            submitfinal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (internet_status.internet_status()) {

                        try {
                            // Submit asks for confirmation first. Nothing is built or sent unless
                            // the user picks "Yes".
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(statement_info.this, R.style.RoundShapeTheme);
                            builder1.setMessage("Wish to submit the TAF ?");
                            builder1.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // "submit" sends status "complete". The checks run in
                                            // order (period, sectors, remarks, cost-centre total)
                                            // and the first one that fails shows its own toast.
                                            json_creation("submit");
                                            try {
                                                if (!from_datestr.trim().equals("") && !to_datestr.trim().equals("") && !to_datestr.trim().equals("null") && !from_timestr.trim().equals("") && !to_timestr.trim().equals("")) {
                                                    if(chk_sectors_travel_isEmpty()) {
                                                        if(chk_remarks()) {
                                                            if(chk_costcenter()) {
                                                                server_call(3);
                                                            }else{
                                                                Toast.makeText(statement_info.this, "Total Cost Center percentage must be 100", Toast.LENGTH_SHORT).show();

                                                            }

                                                        } else{
                                                            Toast.makeText(statement_info.this, "Remarks not completed.",Toast.LENGTH_LONG).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(statement_info.this, "Sectors Travel Not Completed", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                else {
                                                    Toast.makeText(statement_info.this, "Enter Date and time in period of travel.", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                            builder1.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //  Action for 'NO' Button
                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        Toast.makeText(statement_info.this, "Check Internet Connectivity", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            remarks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remarks screen gets the current remark JSON. Request code 3 returns
                    // "returnremarks" and "returnremarkcnt".
                    Intent remarks_intent=new Intent(statement_info.this,remarks_frm_manager.class);
                    remarks_intent.putExtra("remarkjson", remarkinfo);
                    startActivityForResult(remarks_intent,3);
                }
            });

        } catch(Exception e){
            // Any exception in setup stops the remaining listener registrations, so some buttons
            // may have no handler.
            e.printStackTrace();
        }
    }
    public void server_call(int nos) {
        // Slot 0 is the URL, slot 1 the HTTP method, slot 2 the body and slot 3 the progress flag.
        // GET calls leave slot 2 null, and a nos outside 1 to 4 leaves every slot null.
        String url_str[]=new String[4];

        if(nos==1) {

            // nos 1 lists the TAF numbers for the chosen year and email.
            url_str[0]="https://travel-api.corp.example/IpSrvc.svc/taf_no_list/" + year + "/" + email;
            url_str[1]="GET";
            url_str[3]="PROGRESS";
        }
        if(nos==2) {



            // nos 2 fetches one statement, keyed by TAF number, the year text shown and the email.
            url_str[0]="https://travel-api.corp.example/IpSrvc.svc/taf_details_statement_new/" + taf_no_data + "/" + select_year.getText().toString().trim() + "/" + email;
            url_str[1]= "GET";

            url_str[3]= "PROGRESS";

        }
        if(nos==3) {

            url_str[0]="https://travel-api.corp.example/IpSrvc.svc/new_inward_taf_statement";
            url_str[1]="POST";
            // The body comes from jsonObject, so json_creation must have run first; the three
            // buttons that use this call always build it just before.
            url_str[2]=jsonObject.toString();

            url_str[3]= "PROGRESS";
        }
        if(nos==4){
            url_str[0]="https://travel-api.corp.example/IpSrvc.svc/inward_taf_statement_basic_details";
            url_str[1]="POST";
            // The body comes from jsonObjectnew, which createjson_new builds right before this
            // call from the expense-row click.
            url_str[2]=jsonObjectnew.toString();
            url_str[3]= "PROGRESS";

        }

        // The callback reads the same nos captured from the enclosing call, so each response is
        // parsed by the branch that matches its request.
        new Asynch_GET(statement_info.this, new AsynchCallback() {
            @Override
            public void responsecall(String responsestr) {
                try {

                    if(nos==1) {
                        // Only the exact text "[]" counts as an empty list. Then the TAF field and
                        // detail area are hidden and taf_no_data is cleared, so a later details
                        // call would use a blank TAF number.
                        if(!responsestr.equals("[]")) {
                            JSONArray jsonArray = new JSONArray(responsestr);
                            arrayList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                arrayList.add(jobj.getString("taf_no"));

                            }
                            taf_no.setVisibility(View.VISIBLE);
                            new CustomAdapter(statement_info.this, arrayList);

                        } else {
                            taf_no.setVisibility(View.INVISIBLE);
                            detaillayout.setVisibility(View.GONE);
                            taf_no_data="";
                            Toast.makeText(statement_info.this,"No Data",Toast.LENGTH_SHORT).show();
                        }
                    }
                    if(nos==2) {
                        JSONObject response = new JSONObject(responsestr);
                        // status and stsnew_str get the same trimmed value. Only stsnew_str is
                        // read elsewhere, by the expense-row click.
                        status = response.getString("status").trim();
                        stsnew_str=response.getString("status").trim();
                        // The "edit" and "new" branches read the same keys. getString throws on a
                        // missing key, so the fields before that key keep their new values, the
                        // rest keep their old ones, and the catch below only logs.
                        if(response.getString("status").trim().equals("edit")){
                            emp_name.setText(response.getString("emp_name"));
                            emp_no1.setText(response.getString("emp_no"));
                            // Dates and times are trimmed. A server value of "null" is then shown
                            // as "Click here" by the period dialog, and it fails the end-date
                            // guards.
                            from_datestr =response.getString("dot_st").trim();
                            from_timestr =response.getString("st_time").trim();
                            to_datestr =response.getString("dot_et").trim();
                            to_timestr =response.getString("et_time").trim();
                            select_year.setText(response.getString("yot"));
                            emp_tid.setText(response.getString("tid"));
                            sectors_travelled_cnt=response.getString("sec_c").trim();
                            sectors_travelled_data=response.getString("sec_det");
                            travel_expense_cnt=response.getString("exp_c").trim();
                            travel_expense_data=response.getString("exp_det");
                            remarkinfo=response.getString("remark");
                            remarkcnt=response.getString("re_c");
                            man=response.getString("man");
                            cost_center_data=response.getString("cost");


                        }
                        else if(response.getString("status").trim().equals("new")){
                            emp_name.setText(response.getString("emp_name"));
                            emp_no1.setText(response.getString("emp_no"));
                            from_datestr =response.getString("dot_st").trim();
                            from_timestr =response.getString("st_time").trim();
                            to_datestr =response.getString("dot_et").trim();
                            to_timestr =response.getString("et_time").trim();
                            select_year.setText(response.getString("yot"));
                            emp_tid.setText(response.getString("tid"));
                            man=response.getString("man");
                            sectors_travelled_cnt=response.getString("sec_c").trim();
                            sectors_travelled_data=response.getString("sec_det");
                            travel_expense_cnt=response.getString("exp_c").trim();
                            travel_expense_data=response.getString("exp_det");
                            remarkinfo=response.getString("remark");
                            remarkcnt=response.getString("re_c");
                            cost_center_data=response.getString("cost");

                        }

                    }
                    if(nos==3) {
                        // The flag is cleared before navigating, so the next plain Save again
                        // shows the server reply as a toast.
                        if(complete_view){
                            complete_view=false;
                            Toast.makeText(statement_info.this, "Saved", Toast.LENGTH_SHORT).show();

                            Intent i=new Intent(statement_info.this,travel_expense_stmt_complete_view.class);
                            i.putExtra("taf_no_data", taf_no_data);
                            i.putExtra("select_year", select_year.getText().toString().trim());
                            i.putExtra("email",email);
                            startActivity(i);

                        }
                        else {
                            Toast.makeText(statement_info.this, responsestr, Toast.LENGTH_SHORT).show();
                            // Only the exact reply "submitted successfully", after trimming,
                            // closes this screen. Any other reply is only shown.
                            if(responsestr.trim().equals("submitted successfully")){
                                finish();
                            }
                        }
                    }
                    if(nos==4){
                        // A successful basic-details post opens the expense screen with the same
                        // extras and request code as the "edit" path of the expense-row click.
                        if(responsestr.trim().equals("submitted successfully")) {
                            if (!select_year.getText().toString().trim().equals("Select Year")) {
                                Intent tx = new Intent(statement_info.this, travel_expense.class);
                                tx.putExtra("taf_no_data", taf_no_data);
                                tx.putExtra("select_year", select_year.getText().toString().trim());
                                tx.putExtra("email", email);
                                tx.putExtra("fromdate", from_datestr);
                                tx.putExtra("todate", to_datestr);
                                startActivityForResult(tx, 2);
                            } else {
                                Toast.makeText(statement_info.this, "Select Year and TAF No.", Toast.LENGTH_SHORT).show();
                            }

                        }
                        else{
                            Toast.makeText(statement_info.this, responsestr, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                // On a transport error the fields keep their previous values, and only this toast
                // is shown. A failed Complete View save must not open the complete view later.
                complete_view=false;
                Toast.makeText(statement_info.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        }).execute(url_str);

    }
    public void period_of_travel() {
        try {
            // custom dialog
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.period_of_travel);
            dialog.show();
            // The dialog's views are stored in fields, replacing those of any earlier dialog. That
            // lets datefunction and the time pickers write into the dialog that is open now.
            from_date = dialog.findViewById(R.id.from_date);
            from_time = dialog.findViewById(R.id.from_time);

            to_time = dialog.findViewById(R.id.to_time);
            to_date=dialog.findViewById(R.id.to_date);
            save_period=dialog.findViewById(R.id.save);
            cancel_period=dialog.findViewById(R.id.cancel);
            // The stored strings are shown first. The checks below then replace blank or "null"
            // values with "Click here", overriding what was just set.
            from_date.setText(from_datestr);
            from_time.setText(from_timestr);
            to_time.setText(to_timestr);
            to_date.setText(to_datestr);
            save_period.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A "Click here" placeholder is stored as blank, so the click guards still ask
                    // for it. The end date is trimmed but the times are not. The click guards trim
                    // when they check them.
                    to_timestr = to_time.getText().toString().replace("Click here","");
                    from_timestr = from_time.getText().toString().replace("Click here","");
                    to_datestr=to_date.getText().toString().trim().replace("Click here","");
                    // Save copies the dialog text into the strings. Closing with Cancel leaves the
                    // strings unchanged, even when a picker already changed the shown text.
                    dialog.cancel();
                }
            });

            cancel_period.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // The start date gets no placeholder and no click listener, so it can only be viewed
            // here. Only the two times and the end date can be picked.
            if(from_timestr.equals("")||from_timestr.equals("null")){
                from_time.setText("Click here");
            }
            if(to_timestr.equals("")||to_timestr.equals("null")){
                to_time.setText("Click here");
            }
            if(to_datestr.equals("")||to_datestr.equals("null")){
                to_date.setText("Click here");
            }
            // The end-date picker writes only into the to_date view. to_datestr takes that value
            // only when Save is pressed.
            to_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datefunction();
                }
            });

            to_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current time in 12-hour mode (the false argument).
                    // The chosen time is written as text by updateTime.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(statement_info.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            to_time.setText(updateTime(selectedHour,  selectedMinute));
                        }
                    }, hour, minute, false);
                    mTimePicker.show();
                }
            });

            from_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePicker;
                    // Same flow as the end-time picker, but the result goes into the start-time
                    // view.
                    mTimePicker = new TimePickerDialog(statement_info.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            from_time.setText(updateTime(selectedHour,  selectedMinute));
                        }
                    }, hour, minute, false);
                    mTimePicker.show();
                }
            });


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns a 24-hour time into 12-hour text: 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 1
     * PM. The hour is not zero-padded, so 9 and 5 give "9:05 AM" and 21 and 30 give "9:30 PM".
     */
    public String updateTime(int hours, int mins) {

        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        // The minutes are padded to two digits, so 5 becomes "05" while 30 stays "30".
        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        return new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK. With OK but a null data intent, the getStringExtra
        // call throws and is caught, leaving the old value in place.
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 (sectors) replaces both the count and the JSON. If an extra is missing, that
        // field becomes null.
        if (requestCode == 1) {


            if (resultCode == RESULT_OK) {

                try {
                    sectors_travelled_cnt = data.getStringExtra("json_sector_cnt");
                    sectors_travelled_data = data.getStringExtra("json_sector");


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode==2) {



            try {
                if (resultCode == RESULT_OK) {
                    // Code 2 (expenses) fetches the statement again, so it overwrites the period,
                    // sector, remark and cost-centre fields with the server's copy, including
                    // changes made here and not yet saved.
                    server_call(2);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if (requestCode == 3) {
            try {
                if (resultCode == RESULT_OK) {

                    // Code 3 (remarks) stores the returned remark JSON and count. chk_remarks and
                    // json_creation read them later.
                    remarkinfo = data.getStringExtra("returnremarks");

                    remarkcnt = data.getStringExtra("returnremarkcnt");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if (requestCode==4){
            try {
                if (resultCode == RESULT_OK) {

                    // Code 4 (cost centre) stores the returned JSON. chk_costcenter sums its
                    // percentages.
                    cost_center_data = data.getStringExtra("costcenterdata");

                }
            }

                catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Lets the user choose a year within 50 years either side of year1; choosing one reloads the
     * TAF list for that year.
     */
    public void showYearDialog() {
        try {
            final Dialog d = new Dialog(statement_info.this);
            d.setTitle("Year Picker");
            d.setContentView(R.layout.yeardialog);
            Button b1 = d.findViewById(R.id.button1);
            Button b2 = d.findViewById(R.id.button2);
            final NumberPicker nopicker = d.findViewById(R.id.numberPicker1);
            nopicker.setMaxValue(year1 + 50);
            nopicker.setMinValue(year1 - 50);
            // Wrapping is off, so scrolling stops at year1 - 50 and year1 + 50 instead of wrapping
            // around.
            nopicker.setWrapSelectorWheel(false);
            nopicker.setValue(year1);
            // Blocking descendant focus keeps the picker's text field from taking focus, so the
            // year is changed by scrolling rather than typing.
            nopicker.setDescendantFocusability(nopicker.FOCUS_BLOCK_DESCENDANTS);

            b1.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {
                    // The year is stored and shown before the network check, so select_year
                    // changes even when the TAF list cannot be fetched.
                    year = Integer.toString(nopicker.getValue()).trim();
                    select_year.setText(year);

                    if (internet_status.internet_status()) {
                        server_call(1);
                    } else {
                        Toast.makeText(statement_info.this, "Check Internet Connectivity", Toast.LENGTH_SHORT).show();

                    }

                    // The dialog closes in both the online and offline cases.
                    d.dismiss();
                }
            });
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens a date picker on today and writes the chosen date into the dialog's to_date view as
     * year-month-day text.
     */
    public void datefunction() {
        try {
            final Calendar c = Calendar.getInstance();
            year2 = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(statement_info.this, new DatePickerDialog.OnDateSetListener() {


                @Override
                public void onDateSet(DatePicker view, int year2, int monthOfYear,
                                      int dayOfMonth) {
                    // The parameter year2 hides the field of the same name, so the qualified name
                    // is needed to store it in the field.
                    statement_info.this.year2 = year2;
                    // DatePicker months count from 0, so monthOfYear 2 means the third month and
                    // becomes 3.
                    month = monthOfYear + 1;
                    day = dayOfMonth;
                    String dateString = day + "";
                    String monthString = month + "";
                    // Single digits get a leading zero, so month 3 and day 7 are written as "03"
                    // and "07", giving text that ends in "-03-07".
                    if (dateString.trim().length() == 1) {
                        dateString = "0" + dateString;
                    }
                    if (monthString.trim().length() == 1) {
                        monthString = "0" + monthString;
                    }
                    to_date.setText(statement_info.this.year2 + "-" + monthString + "-" + dateString);
                }
            }, year2, month, day);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds jsonObject from scratch on every call, from the shown employee fields and the
     * stored strings.
     */
    public void json_creation(String def_ref){
        try {

            jsonObject = new JSONObject();
            jsonObject.put("e_no",emp_no1.getText().toString().trim());
            jsonObject.put("e_name",emp_name.getText().toString().trim());
            jsonObject.put("taf_no",taf_no_data);
            jsonObject.put("tid",emp_tid.getText().toString().trim());
            jsonObject.put("yot",select_year.getText().toString().trim());
            // Date and time are joined with a space, so an unset start date gives "null" followed
            // by a space and the time.
            jsonObject.put("fr_date",from_datestr+" "+from_timestr);
            jsonObject.put("to_date",to_datestr+" "+to_timestr);
            String sts="";
            // "save" maps to "pending" and "submit" to "complete"; any other argument sends an
            // empty status.
            if(def_ref.trim().equals("save".trim())){
                sts="pending";
            }
            else if(def_ref.trim().equals("submit".trim())){
                sts="complete";
            }
            jsonObject.put("man",man);
            jsonObject.put("status",sts);
            // The region is always "Domestic" in this body.
            jsonObject.put("region", "Domestic");
            jsonObject.put("sec_c",sectors_travelled_cnt);
            // The sector, remark and cost strings are parsed into arrays here. If a parse throws
            // JSONException, filling stops and every key after it is left out of the body.
            jsonObject.put("sec_det",new JSONArray(sectors_travelled_data));
            jsonObject.put("remark",new JSONArray(remarkinfo));
            jsonObject.put("re_c",remarkcnt);
            jsonObject.put("cost",new JSONArray(cost_center_data));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false only when some remark entry has a blank "e_re". An empty array gives true, and
     * so does a parse error or a missing "e_re" before any blank is found, because the exception
     * skips the false assignment.
     */
    public boolean chk_remarks(){
        boolean chk_bool=true;
        try {
            JSONArray jsonArray=new JSONArray(remarkinfo);
            for (int k=0;k<jsonArray.length();k++) {
                JSONObject jsonObject = jsonArray.getJSONObject(k);
                // The loop stops at the first blank remark; one blank entry is enough to block the
                // submit.
                if (jsonObject.getString("e_re").toString().trim().isEmpty()) {
                chk_bool=false;
                break;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    return chk_bool;
    }
    /**
     * Adds up the integer "pern" values of all cost-centre entries and passes only when the sum is
     * exactly 100; for example 60 and 40 pass, while 60 and 30 give 90 and fail.
     */
    public boolean chk_costcenter(){
        int total_cnt=0;
        boolean chk_bool=true;
        try {
            JSONArray jsonArray=new JSONArray(cost_center_data);
            for (int k=0;k<jsonArray.length();k++) {
                JSONObject jsonObject = jsonArray.getJSONObject(k);
                // A non-numeric "pern" or a parse error ends the loop through the catch, and the
                // total summed up to that point is what gets compared with 100.
                total_cnt=total_cnt+Integer.parseInt(jsonObject.getString("pern").trim());
                }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if(total_cnt==100 ){
            chk_bool=true;
        }
        else {
            chk_bool=false;
        }
        return chk_bool;
    }

    /**
     * Returns true when every sector entry has non-blank "from", "to", "day" and "date" values, so
     * true means the sectors are complete. An empty array gives true, and so does text that fails
     * to parse, such as the initial blank string, because the catch leaves chk_bool as true.
     */
    public boolean chk_sectors_travel_isEmpty(){
        boolean chk_bool=true;
        try {
            JSONArray jsonArray=new JSONArray(sectors_travelled_data);
            for (int k=0;k<jsonArray.length();k++){
                JSONObject jsonObject=jsonArray.getJSONObject(k);
                // The checks stop at the first blank field found, in the order from, to, day,
                // date.
                if(jsonObject.getString("from").trim().isEmpty()){
                    chk_bool=false;
                    break;
                }
                else if(jsonObject.getString("to").trim().isEmpty()){
                    chk_bool=false;
                    break;
                }
                else if(jsonObject.getString("day").trim().isEmpty()){
                    chk_bool=false;
                    break;
                }
                else if(jsonObject.getString("date").trim().isEmpty()){
                    chk_bool=false;
                    break;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
      return chk_bool;
    }
    /**
     * Builds the basic-details body for server_call(4). It has the same employee, period and
     * sector keys as json_creation, but a fixed "pending" status and no remark or cost arrays.
     */
    public void createjson_new() {
        try {
            jsonObjectnew = new JSONObject();
            jsonObjectnew.put("e_no",emp_no1.getText().toString().trim());
            jsonObjectnew.put("e_name",emp_name.getText().toString().trim());
            jsonObjectnew.put("taf_no",taf_no_data);
            jsonObjectnew.put("tid",emp_tid.getText().toString().trim());
            jsonObjectnew.put("yot",select_year.getText().toString().trim());
            jsonObjectnew.put("fr_date",from_datestr+" "+from_timestr);
            jsonObjectnew.put("to_date",to_datestr+" "+to_timestr);
            jsonObjectnew.put("man",man);
            jsonObjectnew.put("status","pending");
            jsonObjectnew.put("region", "Domestic");
            jsonObjectnew.put("sec_c",sectors_travelled_cnt);
            // A sector string that does not parse throws here. The body then has every key except
            // "sec_det".
            jsonObjectnew.put("sec_det",new JSONArray(sectors_travelled_data));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home arrow behaves like the system back button.
        if (id == android.R.id.home) {
            onBackPressed();return true;
        }return super.onOptionsItemSelected(item);
    }


    /**
     * Shows each item of the given list as one row whose text is the item's toString().
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        List listdata;
        LayoutInflater flater;
        public CustomAdapter(Context context, List listdata) {
            this.context=context;
            this.listdata=listdata;
            flater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return listdata.size();
        }

        /**
         * getItem always returns null and getItemId always 0, so rows can only be told apart by
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int i, View view1, ViewGroup viewGroup) {
            // A new row is inflated for every position; the recycled view1 is not reused.
            View view = flater.inflate(R.layout.spinner_gap_in_statement, null);


            final TextView textView1 =view.findViewById(R.id.textdata);
            textView1.setText(listdata.get(i).toString());
            return view;
        }

    }

}
