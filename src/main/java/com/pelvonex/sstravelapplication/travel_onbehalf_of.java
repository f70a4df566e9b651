/*
 * Lets a user file a travel request on behalf of another employee. The user types a name into an
 * auto-complete field fed by a server lookup and fetches that employee's record. The user then
 * adds up to three journey legs through a pop-up dialog, fills in purpose, location, days, advance
 * and remarks, and submits. Journey state lives in the from/to/date/mode/remark text views and the
 * increament counter, which json_creation reads back to build the POST body. Confirmation dialogs
 * sit between the submit button and the network call, and a "Received!" reply ends with a dialog
 * that closes the activity.
 */
package com.pelvonex.sstravelapplication;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state is kept in this activity's fields and views. Only indices 0 to 2 of the row
 * arrays are looked up in onCreate, so increament has to stay between 0 and 3 for every row loop
 * to touch wired views.
 */
public class travel_onbehalf_of extends AppCompatActivity {
    CardView getdata,layout_general,layout_journey,emp_layout;
    Button submit,submit1;
    Button add,remove;
    Spinner purposespin;
    EditText purpose,nos_of_days,advance,remarks;
    EditText flight_nos,flight_time,flight_amt;
    /**
     * The three journey row containers. show_journey and hide_journey toggle them so that the
     * first increament rows are the visible ones.
     */
    View v[]=new View[3];
    AutoCompleteTextView address,emp_name,from_data,to_data;
    LinearLayout linearLayout1,journey_detail[]=new LinearLayout[6],linearLayout;

    TextView emp_id,emp_name1,designation,emp_location,manger1,manager2;
    List<String> transport_modes=new ArrayList<String>();
    List<String> purpose_list=new ArrayList<String>();
    /**
     * Display views for each journey row. They also serve as the storage that json_creation and
     * the edit dialog read back.
     */
    TextView mode[]=new TextView[6],from[]=new TextView[6],to[]=new TextView[6];
    TextView date[]=new TextView[6],remark[]=new TextView[6],date_data;
    ImageView date_img;
    EditText remark_data;
    Spinner mode_data1;
    /**
     * year1, month and day hold the date picker's working date. edit_index records which row an
     * edit button opened.
     */
    int year1,month,day,edit_index;
    /**
     * mode_data is the mode chosen in the journey dialog and fligt the remark string built on its
     * submit. prps is the purpose last chosen in the spinner and dept the designation returned for
     * the fetched employee. email holds the typed name with spaces encoded for the lookup path.
     */
    String email,mode_data,prps,fligt,dept,emp_no,s1;
    ArrayAdapter<String> purposeAdapter;
    ImageButton edit[]=new ImageButton[3];
    /**
     * Count of journey rows filled so far. The add button opens a new row only while it is below
     * 3, and the new row goes at index increament.
     */
    int increament=0;
    /**
     * Request body for the submit call. json_creation puts its keys into this same object on every
     * call, so a second submit overwrites the earlier values under the same keys.
     */
    JSONObject jsonObject=new JSONObject();
    BufferedReader br;
    HttpURLConnection httpURLConnection;
    URL url;
    StringBuilder sb;
    String eid,nos_of_daysStr,remarksStr,addressStr,purposeStr,advanceStr;
    String response_data;
    /**
     * visibl is 1 while FLIGHT is chosen in the journey dialog, which tells the dialog's submit
     * handler that flight number, time and amount are required.
     */
    int chk=0,visibl=0;
    ProgressDialog progressDialog;
    Cursor cursor;
    Internet_status internetStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_onbehalf_of);
        try
        {
            layout_general=findViewById(R.id.layout_general);
            emp_layout=findViewById(R.id.emp_layout);
            layout_journey=findViewById(R.id.layout_journey);
            edit[0]=findViewById(R.id.img1);
            edit[1]=findViewById(R.id.img2);
            edit[2]=findViewById(R.id.img3);
            purposespin=findViewById(R.id.purpose_spin);
            v[0]=findViewById(R.id.view1);
            v[1]=findViewById(R.id.view2);
            v[2]=findViewById(R.id.view3);
            emp_name=findViewById(R.id.emp_name);
            journey_detail[0]=findViewById(R.id.layout1);
            journey_detail[1]=findViewById(R.id.layout2);
            journey_detail[2]=findViewById(R.id.layout3);
            getdata=findViewById(R.id.getdata);
            add=findViewById(R.id.add);
            remove=findViewById(R.id.remove);
            submit=findViewById(R.id.submit);
            purpose=findViewById(R.id.purpose);
            address=findViewById(R.id.address);
            nos_of_days=findViewById(R.id.no_days);
            advance=findViewById(R.id.advance);
            remarks=findViewById(R.id.remarks);
            emp_id=findViewById(R.id.emp_id);
            emp_name1=findViewById(R.id.emp_name1);
            designation=findViewById(R.id.designation);
            emp_location=findViewById(R.id.emp_location);
            manger1=findViewById(R.id.manger1);
            manager2=findViewById(R.id.manager2);
            linearLayout=findViewById(R.id.main_layout);
            from[0]=findViewById(R.id.from1);
            to[0]=findViewById(R.id.to1);
            date[0]=findViewById(R.id.date1);
            mode[0]=findViewById(R.id.mode1);
            remark[0]=findViewById(R.id.remark1);

            from[1]=findViewById(R.id.from2);
            to[1]=findViewById(R.id.to2);
            date[1]=findViewById(R.id.date2);
            mode[1]=findViewById(R.id.mode2);
            remark[1]=findViewById(R.id.remark2);

            from[2]=findViewById(R.id.from3);
            to[2]=findViewById(R.id.to3);
            date[2]=findViewById(R.id.date3);
            mode[2]=findViewById(R.id.mode3);
            remark[2]=findViewById(R.id.remark3);

            // eid identifies the user doing the applying and is sent as "applied_by". The employee
            // being applied for comes from the fetched record instead.
            eid=getIntent().getStringExtra("eid");

            // Suggestions for the employee name field come from the nested
            // AutoCompleteAdapterManager, which queries the server with each typed text.
            AutoCompleteAdapterManager autoCompleteAdapterManager=new AutoCompleteAdapterManager(travel_onbehalf_of.this,android.R.layout.simple_list_item_1);
            emp_name.setAdapter(autoCompleteAdapterManager);


            emp_no=getIntent().getStringExtra("emp_no");
            internetStatus=new Internet_status(travel_onbehalf_of.this);

            // Fixed purpose choices. "Others" is the one entry that reveals the free-text purpose
            // field.
            purpose_list.add("Customer Visit");
            purpose_list.add("Service Visit");
            purpose_list.add("Exhibition");
            purpose_list.add("For Conference");
            purpose_list.add("For Training");
            purpose_list.add("Branch Visit");
            purpose_list.add("Others");

            purposeAdapter=new ArrayAdapter<String>(travel_onbehalf_of.this
                    ,android.R.layout.simple_spinner_dropdown_item,purpose_list);
            purposespin.setAdapter(purposeAdapter);
            purposespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Both branches leave the purpose EditText holding the final text, so
                    // check_general_info reads a single field. A fixed choice is copied in and the
                    // field hidden, while "Others" clears the field and shows it for typing.
                    prps=purpose_list.get(i);
                    if(prps.equals("Others"))
                    {
                        purpose.setText("");
                        purpose.setVisibility(View.VISIBLE);
                    }
                    else {
                        purpose.setVisibility(View.GONE);
                        purpose.setText(prps);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            AutoCompleteAdapter autoCompleteAdapter=new AutoCompleteAdapter(travel_onbehalf_of.this,
                    android.R.layout.simple_list_item_1);
            address.setAdapter(autoCompleteAdapter);
            getdata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    email=emp_name.getText().toString().trim();
                    if(!email.trim().equals("")) {
                        // Spaces become %20 because the name is appended to the emp_data request
                        // path in server_call(2). refresh_activity runs first, so rows and general
                        // fields from a previous employee are wiped and the cards stay hidden
                        // until the new record arrives.
                        email=email.replaceAll(" ","%20");
                        refresh_activity();
                        server_call(2);
                    }else
                    {
                        Toast.makeText(travel_onbehalf_of.this,"Enter Employee Name",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            edit[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each edit button reopens the journey dialog on its own row, prefilled from
                    // that row's views.
                    edit_index=0;
                    custom_function("edit",edit_index);
                }
            });
            edit[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edit_index=1;
                    custom_function("edit",edit_index);
                }
            });
            edit[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edit_index=2;
                    custom_function("edit",edit_index);
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // New rows are added at index increament, so rows fill 0, 1, 2 in order and at
                    // most three exist.
                    if(increament<3)
                        custom_function("addition",increament);
                    else
                        Toast.makeText(travel_onbehalf_of.this,"Journey Limit Reached",Toast.LENGTH_SHORT).show();
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal always drops the last row. With no rows it only shows a message.
                    if(increament>3 || increament<1)
                        Toast.makeText(travel_onbehalf_of.this,"No Journey details found",Toast.LENGTH_SHORT).show();
                    else
                        remove_journey();
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Submission needs at least one row and non-empty day and advance fields.
                    // Those two values are parsed as integers to decide whether the advance limit
                    // warning comes before the submit confirmation.
                    if(increament==0)
                        Toast.makeText(travel_onbehalf_of.this,"No Journey details Entered!",Toast.LENGTH_SHORT).show();
                    else if(nos_of_days.getText().toString().trim().equals("")||advance.getText().toString().trim().equals(""))
                        Toast.makeText(travel_onbehalf_of.this,"Enter All Details",Toast.LENGTH_SHORT).show();
                        else
                    {
                        int no_days=Integer.parseInt(nos_of_days.getText().toString().trim());
                        int days_advce=Integer.parseInt(advance.getText().toString().trim());
                        // A trip under 5 days may carry up to 5000 advance, and any trip up to
                        // 15000, before the warning shows. For example, 3 days with 6000 warns, 7
                        // days with 12000 goes straight to the submit confirmation, and 7 days
                        // with 16000 warns.
                        if(no_days<5 && days_advce>5000)
                        {
                            check_days_alert();
                        }
                        else if(days_advce>15000)
                            check_days_alert();
                        else
                            submit_jourey();
                    }

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this,""+e,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a four-slot request array and hands it to Asynch_GET together with a callback: nos 1
     * posts the journey request and nos 2 fetches an employee record. Slot 0 is the URL, slot 1
     * the method, slot 2 the body (left null for the GET) and slot 3 the string "PROGRESS".
     * check_general_info must have succeeded before nos 1, because json_creation reads the strings
     * it stores.
     */
    public void server_call(final int nos){
        String link[]=new String[4];
        if(nos==1)
        {
            // The body is built right before being serialised, so it reflects the rows and fields
            // as they are at submit time.
            json_creation();
            link[0]="https://travel-api.example/IpSrvc.svc/tms_data";
            link[1]="POST";
            link[2]=jsonObject.toString();
            link[3]="PROGRESS";
        }
        else if(nos==2)
        {
            link[0]="https://travel-api.example/IpSrvc.svc/emp_data/"+email;
            link[1]="GET";
            link[3]="PROGRESS";
        }
        Asynch_GET asynch_get=new Asynch_GET(travel_onbehalf_of.this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {

                try
                {
                    if(nos==1)
                    {
                        // Only the exact reply "Received!" counts as success. The form is then
                        // reset, and a non-cancelable dialog closes the activity once
                        // acknowledged; any other reply text is shown as a toast.
                        if(response.equals("Received!")) {
                            refresh_activity();
                            Toast.makeText(travel_onbehalf_of.this, "Submitted Successfully", Toast.LENGTH_SHORT).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(travel_onbehalf_of.this,R.style.RoundShapeTheme)
                                    .setMessage("Submitted Successfully")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                                }
                                            });
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        else
                            Toast.makeText(travel_onbehalf_of.this,response,Toast.LENGTH_SHORT).show();
                    }
                    else if(nos==2)
                    {
                        // Replies are matched by content. "not signed up" and an empty reply each
                        // produce a message, and only a reply containing "emp_no" is parsed, as a
                        // JSON array whose first object fills the employee card. Any other reply
                        // changes nothing on screen.
                        if(response.trim().equals("not signed up"))
                            Toast.makeText(travel_onbehalf_of.this, "Employee "+response, Toast.LENGTH_LONG).show();
                        else if(response.trim().equals(""))
                            Toast.makeText(travel_onbehalf_of.this, "No information found in EIS", Toast.LENGTH_LONG).show();
                        else if(response.trim().contains("emp_no")) {
                            JSONArray jsonArray=new JSONArray(response);
                            JSONObject jsonObject=jsonArray.getJSONObject(0);

                            emp_id.setText(jsonObject.getString("emp_no"));
                            emp_name1.setText(jsonObject.getString("emp_name"));
                            designation.setText(jsonObject.getString("designation"));
                            dept=jsonObject.getString("designation");
                            emp_location.setText(jsonObject.getString("emp_location"));
                            manger1.setText(jsonObject.getString("reporting_manager"));
                            manager2.setText(jsonObject.getString("reporting_manager2"));
                            // The list built here is what the journey dialog's mode spinner shows,
                            // so rows get their modes from the last successful fetch. A
                            // designation containing Service, Project, Sales, Marketing or Spares
                            // gets six modes without TRAIN; any other gets seven, with TRAIN
                            // second. For example, "Sales Engineer" yields BUS, FLIGHT, TAXI,
                            // TRAIN-OWN, CAR-OWN and COMPANY VEHICLE.
                            transport_modes.clear();
                            transport_modes.add("BUS");
                            if(dept.contains("Service")||dept.contains("Project")||dept.contains("Sales")||dept.contains("Marketing")||dept.contains("Spares"))
                            {
                                //Do nothing
                            }
                            else {
                                transport_modes.add("TRAIN");
                            }
                            transport_modes.add("FLIGHT");
                            transport_modes.add("TAXI");
                            transport_modes.add("TRAIN-OWN");
                            transport_modes.add("CAR-OWN");
                            transport_modes.add("COMPANY VEHICLE");
                            // The three cards are revealed only on this parsed-record path, so
                            // general and journey details can only be entered after a lookup that
                            // returned a record.
                            layout_general.setVisibility(View.VISIBLE);
                            emp_layout.setVisibility(View.VISIBLE);
                            layout_journey.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Parsing failures, such as a missing key, are only logged, and the views set
                    // before the failure keep their new text.
                    e.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                // Any failure reported by the request helper ends in one generic toast, and the
                // form is left as it was.
                Toast.makeText(travel_onbehalf_of.this,"Exceptional Issue",Toast.LENGTH_SHORT).show();
            }
        });
        asynch_get.execute(link);
    }
    //Checking the eligibility of advance for Number of days have been set here
    public void check_days_alert()
    {
        // The "Cancel" label is on the positive button and only closes the dialog. "Ok" is on the
        // negative button and continues to submit_jourey, which shows its own yes/no confirmation
        // before any network call.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.RoundShapeTheme);
            builder.setMessage("Eligible advance amount limit exceeded, press 'Ok' to continue else press 'Cancel' to edit amount ")
                    .setCancelable(false)
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            submit_jourey();
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Journey Detail");
            alert.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Opens a date picker that starts on today and writes the chosen date into the journey
     * dialog's date field as yyyy-MM-dd. custom_function must have set date_data first, because
     * the listener writes to that field.
     */
    public void datefunction() {
        try {
            final Calendar c = Calendar.getInstance();
            year1 = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            year1 = year;
                            // The picker's month is zero-based, so one is added, and a
                            // single-digit month or day gets a leading zero. For example,
                            // monthOfYear 2 and dayOfMonth 5 end the text with "-03-05".
                            month = monthOfYear+1;
                            day = dayOfMonth;
                            String day_data;
                            String month_data;
                            day_data = "" + day;
                            month_data = "" + month;
                            if (day_data.trim().length() == 1) {
                                day_data = "0" + day_data;
                            }
                            if (month_data.trim().length() == 1) {
                                month_data = "0" + month_data;
                            }
                            date_data.setText(year1 + "-" + month_data + "-" +
                                    day_data);
                        }
                    }, year1, month, day);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try {
                sdfDate.parse(date_data.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            datePickerDialog.show();
            // Setting the minimum to one second before now keeps today selectable while earlier
            // days are blocked.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds and shows the journey dialog for row inc_val. "addition" fills a new row and
     * increments increament on success, while "edit" prefills from the row and rewrites it in
     * place. The dialog's views are stored in activity fields, so datefunction and the listeners
     * act on whichever dialog was opened last.
     */
    public void custom_function(final String incoming, final int inc_val)
    {
        try
        {
            final Dialog dialog = new Dialog(travel_onbehalf_of.this);
            dialog.setContentView(R.layout.custom_journey_detail);
            dialog.setTitle("Journey Details");
            from_data = dialog.findViewById(R.id.from);
            to_data = dialog.findViewById(R.id.to);
            mode_data1 = dialog.findViewById(R.id.mode);
            date_data = dialog.findViewById(R.id.date);
            submit1 = dialog.findViewById(R.id.submit);
            final Button flight=dialog.findViewById(R.id.flight);
            linearLayout1=dialog.findViewById(R.id.ll);
            date_img=dialog.findViewById(R.id.date_img);
            flight_time=dialog.findViewById(R.id.ftime);
            flight_nos=dialog.findViewById(R.id.fno);
            flight_amt=dialog.findViewById(R.id.flightamt);
            final Calendar c = Calendar.getInstance();
            year1 = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            // The default date is today, with the month made one-based but not zero-padded, unlike
            // the picker's padded output. For example, month 2 and day 5 give text ending "-3-5".
            date_data.setText(year1 + "-" + (month+1) + "-" +
                    day);
            // One place-suggestion adapter serves both the from and to fields.
            AutoCompleteAdapter autoCompleteAdapter=new AutoCompleteAdapter(travel_onbehalf_of.this,
                    android.R.layout.simple_list_item_1);
            from_data.setAdapter(autoCompleteAdapter);
            to_data.setAdapter(autoCompleteAdapter);
            flight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://travel-api.example/Models/Flights.aspx"));
                    startActivity(intent);
                }
            });
            travel_onbehalf_of.this.setTitle("NEW TAF");
            dialog.show();
            // The spinner lists transport_modes as filled by the last employee fetch, and the list
            // stays empty until a fetch has filled it.
            ArrayAdapter<String> adapter=new ArrayAdapter<String>(travel_onbehalf_of.this
                    ,android.R.layout.simple_spinner_dropdown_item,transport_modes);
            mode_data1.setAdapter(adapter);
            remark_data = dialog.findViewById(R.id.remark);
            if(incoming.equals("edit"))
            {
                from_data.setText(from[inc_val].getText().toString());
                to_data.setText(to[inc_val].getText().toString());
                date_data.setText(date[inc_val].getText().toString());
                // A row whose remark contains "NA" is treated as a non-flight leg. Otherwise the
                // remark is split on "/" into three parts, which is why the dialog rejects "/"
                // inside the flight fields.
                if(!remark[inc_val].getText().toString().contains("NA"))
                {
                    // Stored as flight number / flight time / flight amount
                    String remark1[]=remark[inc_val].getText().toString().split("/");
                    flight_nos.setText(remark1[0]);
                    flight_time.setText(remark1[1]);
                    flight_amt.setText(remark1[2]);
                }
                else
                {
                    flight_time.setText("NA");
                    flight_nos.setText("NA");
                    flight_amt.setText("NA");
                }
                // The saved mode text is looked up in the current transport list to restore the
                // spinner position.
                int position = transport_modes.indexOf(mode[inc_val].getText().toString().trim());
                mode_data1.setSelection(position);
                mode_data=mode[inc_val].getText().toString().trim();
            }
            mode_data1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing FLIGHT shows the flight fields and makes them required. Any other
                    // mode hides them and clears their text, so no flight data from an earlier
                    // choice ends up in the remark.
                    mode_data = transport_modes.get(i);
                    if(mode_data.trim().equals("FLIGHT"))
                    {
                        visibl=1;
                        linearLayout1.setVisibility(View.VISIBLE);
                    }

                    else
                    {
                        linearLayout1.setVisibility(View.GONE);
                        visibl=0;
                        flight_time.setText("");
                        flight_nos.setText("");
                        flight_amt.setText("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // For a new row with nothing selected, the first mode in the list is used.
                    if(!incoming.equals("edit"))
                        mode_data = transport_modes.get(0);
                }
            });
            date_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datefunction();
                }
            });
            submit1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's from, to, remark, date and mode views are written only when every
                    // check passes (chk1), so a dismissed dialog leaves the row as it was.
                    boolean chk1=true;
                    // Each check below sets chk1 to false and shows its own toast, so one tap may
                    // produce several messages. From and to must both be non-empty and free of
                    // apostrophes.
                    if(!from_data.getText().toString().trim().equals(""))
                    {
                        chk1=true;
                        if(from_data.getText().toString().trim().contains("'"))
                        {
                            chk1=false;
                            Toast.makeText(travel_onbehalf_of.this,"Remove apostrophe(') in From location",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        chk1=false;
                        Toast.makeText(travel_onbehalf_of.this,"Enter From data",Toast.LENGTH_SHORT).show();
                    }

                    if(!to_data.getText().toString().trim().equals(""))
                    {
                        if(to_data.getText().toString().trim().contains("'"))
                        {
                            chk1=false;
                            Toast.makeText(travel_onbehalf_of.this,"Remove apostrophe(') in To location",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        chk1=false;
                        Toast.makeText(travel_onbehalf_of.this,"Enter To data",Toast.LENGTH_SHORT).show();
                    }
                    if(visibl==1)
                    {
                        // The remark is built piece by piece: the flight number starts it, and
                        // time and amount are appended with "/". For example, number 101, time
                        // 0930 and amount 4500 give "101/0930/4500". A part containing "/" is
                        // rejected because the edit path splits on that character.
                        if(!flight_nos.getText().toString().trim().equals(""))
                            if(!flight_nos.getText().toString().contains("/") )
                                fligt=flight_nos.getText().toString().trim();
                            else {
                                chk1 = false;
                                Toast.makeText(travel_onbehalf_of.this, "Should not contain '/' in flight no", Toast.LENGTH_LONG).show();

                            }

                        else {
                            chk1=false;
                            Toast.makeText(travel_onbehalf_of.this,"Enter Flight Number",Toast.LENGTH_SHORT).show();
                        }
                        if(!flight_time.getText().toString().trim().equals(""))
                            if(!flight_time.getText().toString().contains("/"))
                                fligt=fligt+"/"+flight_time.getText().toString().trim();
                            else {
                                chk1 = false;
                                Toast.makeText(travel_onbehalf_of.this, "Should not contain '/' in flight time", Toast.LENGTH_LONG).show();
                            }
                        else {
                            chk1=false;
                            Toast.makeText(travel_onbehalf_of.this,"Enter Flight Time",Toast.LENGTH_SHORT).show();
                        }
                        if(!flight_amt.getText().toString().trim().equals(""))
                            if(!flight_amt.getText().toString().contains("/")) {
                                fligt=fligt+"/"+flight_amt.getText().toString().trim();
                            }
                            else {
                                chk1 = false;
                                Toast.makeText(travel_onbehalf_of.this, "Should not contain '/' in flight amount", Toast.LENGTH_LONG).show();
                            }
                        else {
                            chk1=false;
                            Toast.makeText(travel_onbehalf_of.this,"Enter Flight Amount",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // Non-flight legs store "NA/NA/NA", which the edit path recognises by its
                        // "NA" content.
                        fligt="NA/NA/NA";
                    }
                    // A date field still reading "Click" counts as no date chosen.
                    if (date_data.getText().toString().trim().equals("Click")) {
                        chk1 = false;
                        Toast.makeText(travel_onbehalf_of.this, "Enter Date", Toast.LENGTH_SHORT).show();
                    }
                    if(chk1)
                    {
                        from[inc_val].setText(from_data.getText().toString().trim());
                        to[inc_val].setText(to_data.getText().toString().trim());
                        remark[inc_val].setText(fligt);
                        date[inc_val].setText(date_data.getText().toString().trim());
                        mode[inc_val].setText(mode_data);
                    }
                    // Only a successful add advances the counter and reveals the new row. A
                    // successful edit just closes the dialog, and a failed check keeps it open for
                    // correction.
                    if(chk1 && incoming.equals("addition"))
                    {
                        increament++;
                        show_journey();
                        dialog.dismiss();
                    }
                    else if (chk1 && incoming.equals("edit"))
                    {
                        dialog.dismiss();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Makes rows 0 to increament-1 visible. It never hides a row, so shrinking is left to
     * hide_journey.
     */
    public void show_journey()
    {
        try
        {
            for(int k=0;k<increament;k++)
            {
                v[k].setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void hide_journey()
    {
        try
        {
            // Hides rows from the last slot down to index increament. For example, after a removal
            // drops increament to 1, rows 2 and 1 are hidden and row 0 stays.
            for(int i=2;i>=increament;i--)
            {
                v[i].setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * The Yes handler decrements the counter before calling hide_journey, so the hidden range
     * starts at the removed row. That row's text views keep their old values until the next add
     * overwrites them.
     */
    public void remove_journey()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.RoundShapeTheme);
            builder.setMessage("Are you sure you wish to remove last journey detail?")
                    .setCancelable(false)
                    .setPositiveButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            increament--;
                            hide_journey();
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Journey Detail");
            alert.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * This is the final yes/no step. "Yes" runs check_general_info and calls server_call(1) only
     * when it passes; the dialog closes either way.
     */
    public void submit_jourey()
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.RoundShapeTheme);
            builder.setMessage("Are you sure you wish to submit journey detail?")
                    .setCancelable(false)
                    .setPositiveButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(check_general_info()) {
                                server_call(1);
                            }
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("Journey Detail");
            alert.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Validates the general fields in the order purpose, location, days, advance, remarks, and
     * stops at the first problem with a toast. On success it has stored the trimmed strings that
     * json_creation sends. Apostrophes are rejected in purpose, location and remarks.
     */
    public boolean check_general_info()
    {
        try{
            if(!purpose.getText().toString().trim().equals(""))
            {
                purposeStr=purpose.getText().toString().trim();
                if(purposeStr.contains("'"))
                {
                    Toast.makeText(travel_onbehalf_of.this,"Remove apostrophe(') in Purpose",Toast.LENGTH_SHORT).show();
                    return false;
                }
                // For "Others" the typed text is prefixed, so "Audit" becomes "Others - Audit".
                if(prps.equals("Others"))
                    purposeStr="Others - " +purposeStr;
                if(!address.getText().toString().trim().equals(""))
                {
                    addressStr=address.getText().toString().trim();
                    if(addressStr.contains("'"))
                    {
                        Toast.makeText(travel_onbehalf_of.this,"Remove apostrophe(') in Location",Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if(!nos_of_days.getText().toString().trim().equals(""))
                    {
                        nos_of_daysStr=nos_of_days.getText().toString().trim();
                        if(!advance.getText().toString().trim().equals(""))
                        {
                            advanceStr=advance.getText().toString().trim();
                            if(!remarks.getText().toString().trim().equals(""))
                            {
                                remarksStr=remarks.getText().toString().trim();
                                if(remarksStr.contains("'"))
                                {
                                    Toast.makeText(travel_onbehalf_of.this,"Remove apostrophe(') in Remarks",Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                return true;
                            }
                            Toast.makeText(travel_onbehalf_of.this,"Enter Remarks",Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        Toast.makeText(travel_onbehalf_of.this,"Enter Advance",Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    Toast.makeText(travel_onbehalf_of.this,"Enter No of Days",Toast.LENGTH_SHORT).show();
                    return false;
                }
                Toast.makeText(travel_onbehalf_of.this,"Enter Address",Toast.LENGTH_SHORT).show();
                return false;
            }
            Toast.makeText(travel_onbehalf_of.this,"Enter Purpose",Toast.LENGTH_SHORT).show();
            return false;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Copies the stored general strings and the first increament rows into jsonObject. "count" and
     * each "sr_no" are sent as strings, with sr_no numbering the rows from 1.
     */
    public void json_creation()
    {
        //Json File structure
        //{‘empnumber’:’’,         ‘purpose’:’’ , ‘location’:’’, ‘no_of_days’, ‘advance’:’’, ‘remarks’:’’,
        //“travel_details”:”
        //[
        //{“sr_no:”’, “from”: “”, “to”:””, “date”:””, “mode:””, “remarks”: ””},
        //{“sr_no”,”from”, “to”, “date”, “mode”, “remarks”},
        //]
        //”
        //}
        try {
            // "applied_by" carries the applying user's eid, while "empnumber" carries the fetched
            // employee's number shown in the card.
            jsonObject.put("applied_by",eid);
            jsonObject.put("type","New");
            jsonObject.put("empnumber",emp_id.getText().toString());
            jsonObject.put("purpose",purposeStr);
            jsonObject.put("location",addressStr);
            jsonObject.put("no_of_days",nos_of_daysStr);
            jsonObject.put("advance",advanceStr);
            jsonObject.put("remarks",remarksStr);
            jsonObject.put("count",""+increament);
            JSONArray jsonArray=new JSONArray();
            for(int k=0;k<increament;k++)
            {
                JSONObject jsonObject1=new JSONObject();
                jsonObject1.put("sr_no",""+(k+1));
                jsonObject1.put("from",""+from[k].getText().toString().trim());
                jsonObject1.put("to",""+to[k].getText().toString().trim());
                jsonObject1.put("date",""+date[k].getText().toString().trim());
                jsonObject1.put("mode",""+mode[k].getText().toString().trim());
                jsonObject1.put("remarks",""+remark[k].getText().toString().trim());
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("travel_details",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the form to its pre-fetch state: it hides visible rows, resets the purpose spinner
     * by setting a fresh adapter, hides the three cards, clears the general fields and zeroes
     * increament. The row loop runs before the counter is zeroed, so it covers exactly the rows
     * that were shown.
     */
    public void refresh_activity()
    {
        for(int k=0;k<increament;k++)
        {
            v[k].setVisibility(View.GONE);
        }
        purposeAdapter=new ArrayAdapter<String>(travel_onbehalf_of.this
                ,android.R.layout.simple_spinner_dropdown_item,purpose_list);
        purposespin.setAdapter(purposeAdapter);
        layout_general.setVisibility(View.GONE);
        emp_layout.setVisibility(View.GONE);
        layout_journey.setVisibility(View.GONE);
        purpose.setText("");
        address.setText("");
        nos_of_days.setText("");
        advance.setText("");
        remarks.setText("");
        increament=0;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Feeds the employee name field. Its filter fetches names matching the typed text from the
     * server's manager list, and publishResults swaps them into data, which getCount and getItem
     * serve instead of the ArrayAdapter's own list.
     */
    class AutoCompleteAdapterManager extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> data=new ArrayList<String>();
        private String server="https://travel-api.example/IpSrvc.svc/android_manager_list/";
        private int resource;
        private LayoutInflater inflater;
        public AutoCompleteAdapterManager(Context context, int resource) {
            super(context, resource);
            this.resource=resource;
            inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }



        @Override
        public Filter getFilter() {
            Filter filter=new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    // performFiltering runs on the filter's worker thread, so the blocking HTTP
                    // read is done here. Null or empty input returns empty results without any
                    // request.
                    if (charSequence != null && charSequence.length() > 0) {
                        InputStream inputStream = null;
                        HttpURLConnection con = null;
                        try {
                            URL url = new URL(server + charSequence.toString());
                            con = (HttpURLConnection) url.openConnection();
                            inputStream = con.getInputStream();
                            BufferedReader br_d = new BufferedReader(new InputStreamReader(con.getInputStream()));
                            String line;
                            StringBuilder sb = new StringBuilder();
                            while ((line = br_d.readLine()) != null) {
                                sb.append(line);
                            }
                            String data = sb.toString();
                            // The first and last characters are cut and every backslash removed,
                            // so a quoted, escaped array body becomes a plain JSON array before
                            // parsing. A body shorter than two characters makes substring throw;
                            // the catch logs it and empty results are returned.
                            data = data.substring(1, data.length() - 1);
                            data = data.replace("\\", "");


                            ArrayList<String> suggestions = new ArrayList<String>();
                            JSONArray jsonArray = new JSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject manager = jsonArray.getJSONObject(i);
                                // Names come from each object's "m_n" key, with duplicates dropped
                                // and first-seen order kept.
                                String empName = manager.getString("m_n");

                                if (!suggestions.contains(empName)) {
                                    suggestions.add(empName);
                                }
                            }
                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The stream and the connection are released whether the lookup
                            // succeeded or failed.
                            if (inputStream != null)
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            if (con != null)
                                con.disconnect();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // getCount and getItem read this list, so a lookup's list replaces it here, on
                    // the UI thread. With no results the dataset is marked invalid instead of changed.
                    if(results!=null && results.values!=null)
                        data = (ArrayList<String>) results.values;
                    if(results!=null && results.count>0)
                        notifyDataSetChanged();
                    else
                        notifyDataSetInvalidated();
                }
            };
            return filter;
        }
    }
}
