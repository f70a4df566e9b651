/*
 * Collects a travel request on one screen. General details (purpose, address, days, advance,
 * remarks) are typed into small dialogs opened from a first list header, and journeys are added,
 * edited or removed through a journey dialog, with the action buttons in a second header. Each
 * journey is kept as JSON text in information_list, which JourneyAdapter renders, and whose sr_no
 * gives each row's place. On submit, a large advance may first ask for confirmation; then
 * check_general_info, check_date and json_creation run in order before server_call posts the
 * shared jsonObject. A "Received!" reply shows a dialog that closes the activity.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class new_travel_application extends AppCompatActivity {
    /**
     * year1, month and day are rewritten by custom_function, datefunction and the date picker
     * callback. month is zero-based after a Calendar read but one-based after onDateSet, and every
     * reader here refreshes them from Calendar first.
     */
    int year1,month,day;
    Button add,remove,save,submit,submit1;
    String redata="";
    JourneyAdapter journeyAdapter;
    /**
     * index is the zero-based row of the journey being edited. It is set from that journey's sr_no
     * when the edit dialog opens and read when that dialog saves, and each edit dialog overwrites
     * it.
     */
    int index=0, edit_index;
    String dept;
    ListView list;
    String prps;
    EditText flight_nos, flight_time, flight_amt, et;
    AutoCompleteTextView from_data, to_data;
    AutoCompleteTextView address;
    TextView tv,purpose,nos_of_days,advance,remarks;
    Spinner mode_data1,purposespin;
    String mode_data,fligt;
    TextView date_data;
    LinearLayout linearLayout,linearLayout1;
    ImageView date_img;
    ArrayAdapter<String> purposeAdapter;
    /**
     * Filled once in onCreate. Its order is the mode spinner's order, so a spinner position maps
     * straight to a mode name, and indexOf maps a stored mode back to a position.
     */
    List<String> transport_modes=new ArrayList<>();
    List<String> purpose_list=new ArrayList<>();
    Internet_status internetStatus;
    /**
     * The journeys in display order; each element wraps one journey's JSON text with the keys
     * from, to, date, mode, remarks and sr_no. The adapters, the remove button, check_date and
     * json_creation all read this same list.
     */
    List<demo_class> information_list=new ArrayList<>();
    /**
     * Shared across submissions: json_creation puts into this one object on each call, so repeated
     * keys are replaced rather than added.
     */
    JSONObject jsonObject=new JSONObject();
    String emp_no,purposeStr,addressStr,nos_of_daysStr,advanceStr,remarksStr;
    ProgressDialog progressDialog;
    String response_data;
    /**
     * 1 while FLIGHT is the chosen mode in the open journey dialog, 0 otherwise; the save handler
     * uses it to decide whether flight fields are required.
     */
    int visibl=0;
    /**
     * Holds the header being wired. It first points to the general-details header, then is
     * switched to the button header.
     */
    ViewGroup mainViewGroup;
    /**
     * Set by JourneyAdapter's constructor to the list it displays, which here is always
     * information_list, so getView and the edit button read the live journeys.
     */
    List<demo_class> datalist=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs CustomExHandler as the process-wide default handler for exceptions that no code
        // catches.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExHandler());
        setContentView(R.layout.activity_new_travel_application);
        try {
            list = findViewById(R.id.list);
            // Both extras come from the Intent that started this screen. dept is read below with
            // contains, so a missing emp_dept extra makes that call throw, and the catch at the
            // end then skips the rest of the setup.
            emp_no=getIntent().getStringExtra("emp_no");
            dept=getIntent().getStringExtra("emp_dept");
            internetStatus = new Internet_status(this);

            LayoutInflater inflater = getLayoutInflater();
            ViewGroup header = (ViewGroup)inflater.inflate(R.layout.new_travel_header1,
                    list, false);
            // On a fresh ListView the count is zero, so the else branch adds the newly inflated
            // header; the other branch reuses whatever mainViewGroup already holds.
            if(list.getHeaderViewsCount() > 0)
            {
                // Header already added: reuse it
                header = mainViewGroup ;
            } else {
                mainViewGroup = header ;
                //Add header view
                list.addHeaderView(mainViewGroup, null, false);
            }
            // These lookups must run while mainViewGroup is still the first header, because it is
            // reassigned to the second header further down.
            purposespin = mainViewGroup.findViewById(R.id.purpose_spin);
            purpose = mainViewGroup.findViewById(R.id.purpose);
            address = mainViewGroup.findViewById(R.id.address);
            nos_of_days = mainViewGroup.findViewById(R.id.no_days);
            advance = mainViewGroup.findViewById(R.id.advance);
            remarks = mainViewGroup.findViewById(R.id.remarks);

            // Tapping any of these four fields opens enter_data with a title, and that dialog
            // writes the typed text back into the same field; the days and advance titles also
            // switch the dialog to numeric input.
            purpose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enter_data("Enter Purpose",purpose);
                }
            });

            nos_of_days.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enter_data("Enter No. of days",nos_of_days);
                }
            });
            advance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enter_data("Enter Advance(INR)",advance);
                }
            });
            remarks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enter_data("Enter Remarks",remarks);
                }
            });

            // The second header holds add, remove and submit. Both headers are added with
            // isSelectable false, so taps on them are not treated as list item clicks.
            LayoutInflater inflater2 = getLayoutInflater();
            ViewGroup header2 = (ViewGroup)inflater2.inflate(R.layout.new_travel_hader2,
                    list, false);
            mainViewGroup = header2 ;
            list.addHeaderView(mainViewGroup, null, false);

            add = header2.findViewById(R.id.add);
            remove = header2.findViewById(R.id.remove);
            submit = header2.findViewById(R.id.submit);

            // The adapter is given information_list itself, so changes to that list show after
            // notifyDataSetChanged or after a new adapter is set.
            journeyAdapter=new JourneyAdapter(this,R.layout.journey_template,information_list);
            list.setAdapter(journeyAdapter);

            transport_modes.add("BUS");
            // contains is case-sensitive and matches substrings, so a dept such as "Field Service"
            // or "Sales North" leaves TRAIN out, and each later mode moves up one spinner
            // position.
            if(!(dept.contains("Service")||dept.contains("Project")||dept.contains("Sales")||dept.contains("Marketing")||dept.contains("Spares")))
                transport_modes.add("TRAIN");
            transport_modes.add("FLIGHT");
            transport_modes.add("TAXI");
            transport_modes.add("TRAIN-OWN");
            transport_modes.add("CAR-OWN");
            transport_modes.add("COMPANY VEHICLE");

            purpose_list.add("Customer Visit");
            purpose_list.add("Service Visit");
            purpose_list.add("Exhibition");
            purpose_list.add("For Conference");
            purpose_list.add("For Training");
            purpose_list.add("Branch Visit");
            purpose_list.add("Others");

            purposeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,purpose_list);
            purposespin.setAdapter(purposeAdapter);
            // Choosing "Others" empties and shows the purpose field so the user can type a
            // purpose. Any other choice hides the field and copies the choice into it, so
            // check_general_info can always read the purpose from this TextView.
            purposespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    prps=purpose_list.get(i);
                    if(prps.equals("Others")){
                        purpose.setText("");
                        purpose.setHint("Click");
                        purpose.setVisibility(View.VISIBLE);
                    }else{
                        purpose.setVisibility(View.GONE);
                        purpose.setText(prps);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            // AutoCompleteAdapter suggestions attach to the address field here, and to the from
            // and to fields in custom_function.
            AutoCompleteAdapter adapterAct = new AutoCompleteAdapter(this, android.R.layout.simple_list_item_1);
            address.setAdapter(adapterAct);


            add.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    custom_function("add", " ");
                }
            });

            // Only the last journey is removed, so the sr_no values of the remaining rows,
            // assigned as 1, 2, 3 and so on, stay consecutive without renumbering.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (information_list.size() > 0) {
                        information_list.remove(information_list.size() - 1);
                        journeyAdapter.notifyDataSetChanged();
                        Toast.makeText(new_travel_application.this, "Last Journey Removed Successfully", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(new_travel_application.this, "No Journey details found", Toast.LENGTH_SHORT).show();
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Submission needs at least one journey, non-empty days and advance, and
                    // internet_status() returning true, checked in that order.
                    if(information_list.size()!=0){
                        String days_text = nos_of_days.getText().toString().trim();
                        String advance_text = advance.getText().toString().trim();

                        if (days_text.equals("")||advance_text.equals(""))
                        {
                            Toast.makeText(new_travel_application.this, "Enter All Details", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            if (internetStatus.internet_status()) {
                                // Both fields are filled only through enter_data with numeric
                                // input, so parseInt normally gets digits; a value beyond int
                                // range would throw here.
                                int nos_days = Integer.parseInt(nos_of_days.getText().toString().trim());
                                int adv = Integer.parseInt(advance.getText().toString().trim());
                                // An advance over 5000 for fewer than 5 days, or over 15000 for
                                // any length, asks for confirmation first. For example, 3 days
                                // with 6000 and 10 days with 16000 both prompt, while 10 days with
                                // 12000 goes straight to submit_jourey.
                                if (nos_days < 5 && adv > 5000)
                                   check_days_alert();
                                else if (adv > 15000)
                                    check_days_alert();
                                else
                                   submit_jourey();
                            } else
                                Toast.makeText(new_travel_application.this, "Check Internet Connectivity", Toast.LENGTH_SHORT).show();
                        }
                    }else
                        Toast.makeText(new_travel_application.this, "No Journey details Entered!", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception ex) {
            // Any failure during setup is only printed, so the screen can stay open with part of
            // its wiring undone.
            ex.printStackTrace();
        }
    }


    /**
     * Opens the journey dialog. key is "add" for a new row, or "edit" with journey holding that
     * row's JSON. The dialog's views are stored in activity fields, so each new dialog replaces the
     * ones before it.
     */
    public void custom_function(String key, String journey)
    {
        try {
            // A new Dialog and new view lookups are made on every call, and the fields from
            // from_data through flight_amt then refer to this dialog's views only.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_journey_detail);
            dialog.setTitle("Journey Details");

            from_data = dialog.findViewById(R.id.from);
            to_data = dialog.findViewById(R.id.to);
            mode_data1 = dialog.findViewById(R.id.mode);
            date_data = dialog.findViewById(R.id.date);
            submit1 = dialog.findViewById(R.id.submit);
            Button flight = dialog.findViewById(R.id.flight);

            linearLayout1 = dialog.findViewById(R.id.ll);
            date_img = dialog.findViewById(R.id.date_img);

            flight_time = dialog.findViewById(R.id.ftime);
            flight_nos = dialog.findViewById(R.id.fno);
            flight_amt = dialog.findViewById(R.id.flightamt);

            // The date starts as today without zero padding; for example, month index 2 and day 5
            // give "-3-5", which check_date still parses with the pattern yyyy-MM-dd.
            Calendar calendar = Calendar.getInstance();
            year1 = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            date_data.setText(year1 + "-" + (month + 1) + "-" + day);

            // One adapter instance serves both the from and the to field.
            AutoCompleteAdapter adapterAct = new AutoCompleteAdapter(this, android.R.layout.simple_list_item_1);

            from_data.setAdapter(adapterAct);
            to_data.setAdapter(adapterAct); //auto complete

            // Hands the URI to whichever app handles ACTION_VIEW for it.
            flight.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://travel.company.example/Models/Flights.aspx"));
                    startActivity(intent);
                }
            });

            // Sets the activity's title, not the dialog's.
            setTitle("NEW TAF");
            dialog.show();

            // The spinner gets its items before the edit values load, so setSelection below has a
            // position to select.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, transport_modes);
            mode_data1.setAdapter(adapter);

            // For an edit, the fields are filled from the row's JSON. A missing key makes get
            // throw JSONException, which is printed and leaves the dialog partly filled.
            if (key.equals("edit"))
            {
                try
                {
                    JSONObject journey_details = new JSONObject(journey);

                    from_data.setText(journey_details.get("from").toString());
                    to_data.setText(journey_details.get("to").toString());
                    date_data.setText(journey_details.get("date").toString());

                    String sr_no = journey_details.get("sr_no").toString();
                    // sr_no is one-based, so "3" gives index 2, the row this dialog's save will
                    // replace.
                    index = Integer.parseInt(sr_no) - 1;


                    // Flight remarks are stored as number/time/amount, so "X12/10:30/4500" splits
                    // into the three fields. Non-flight rows store "NA/NA/NA", which contains "NA"
                    // and takes the else branch.
                    if (!journey_details.get("remarks").toString().contains("NA"))
                    {
                        // Stored as flight no / flight time / flight amount
                        String remark[] = journey_details.get("remarks").toString().split("/");
                        flight_nos.setText(remark[0]);
                        flight_time.setText(remark[1]);
                        flight_amt.setText(remark[2]);
                    }
                    else {
                        flight_time.setText("NA");
                        flight_nos.setText("NA");
                        flight_amt.setText("NA");
                    }

                    // The stored mode string is matched back to its spinner position through
                    // transport_modes, whose order the spinner shares.
                    mode_data1.setSelection(transport_modes.indexOf(journey_details.get("mode").toString().trim()));

                    mode_data = journey_details.get("mode").toString().trim();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Choosing FLIGHT shows the flight fields. Any other mode hides and empties them, so
            // earlier flight values are not saved with a non-flight journey.
            mode_data1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {

                    mode_data = transport_modes.get(position);
                    if (mode_data.trim().equals("FLIGHT")) {
                        visibl = 1;
                        linearLayout1.setVisibility(View.VISIBLE);
                    } else {
                        linearLayout1.setVisibility(View.GONE);
                        visibl = 0;
                        flight_time.setText("");
                        flight_nos.setText("");
                        flight_amt.setText("");
                    }
                }

                // With no selection on a new journey, the mode falls back to the first entry,
                // which is always BUS.
                public void onNothingSelected(AdapterView<?> parent) {
                    if (!key.equals("edit"))
                        mode_data = transport_modes.get(0);
                }
            });

            date_img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    datefunction();
                }
            });

            submit1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // flag1 starts at 2 (invalid), and only a valid from value sets it to 1. Every
                    // later check can only set it back to 2, so flag1 is 1 only when all checks
                    // pass.
                    int flag1 = 2;

                    if (from_data.getText().toString().trim().equals(""))
                        Toast.makeText(new_travel_application.this, "Enter From data", Toast.LENGTH_SHORT).show();
                    else if (from_data.getText().toString().trim().contains("'")){
                        Toast.makeText(new_travel_application.this, "Remove Apostrophe(') in From Location", Toast.LENGTH_SHORT).show();
                    }else
                        flag1 = 1;

                    if (to_data.getText().toString().trim().equals(""))
                    {
                        Toast.makeText(new_travel_application.this, "Enter To data", Toast.LENGTH_SHORT).show();
                        flag1 = 2;
                    }
                    else if (to_data.getText().toString().trim().contains("'")){
                        Toast.makeText(new_travel_application.this, "Remove Apostrophe(') in To Location", Toast.LENGTH_SHORT).show();
                        flag1 = 2;
                    }

                    // With visibl at 1, fligt is built in steps: number, then number/time, then
                    // number/time/amount. "/" is refused in each part because the edit path splits
                    // remarks on "/".
                    if (visibl == 1) {
                        if (flight_nos.getText().toString().trim().equals("")) {
                            Toast.makeText(new_travel_application.this, "Enter Flight Number", Toast.LENGTH_SHORT).show();
                            flag1 = 2;
                        }
                        else if(!flight_nos.getText().toString().contains("/"))
                            fligt = flight_nos.getText().toString().trim();
                        else {
                            Toast.makeText(new_travel_application.this, "Should not contain '/' in flight no", Toast.LENGTH_LONG).show();
                            flag1 = 2;
                        }
                        if (flight_time.getText().toString().trim().equals("")) {
                            Toast.makeText(new_travel_application.this, "Enter Flight Time", Toast.LENGTH_SHORT).show();
                            flag1 = 2;
                        }
                        else if (!flight_time.getText().toString().contains("/"))
                            fligt = fligt + "/" + flight_time.getText().toString().trim();
                        else {
                            Toast.makeText(new_travel_application.this, "Should not contain '/' in flight time", Toast.LENGTH_LONG).show();
                            flag1 = 2;
                        }
                        if (flight_amt.getText().toString().trim().equals("")) {
                            Toast.makeText(new_travel_application.this, "Enter Flight Amount", Toast.LENGTH_SHORT).show();
                            flag1 = 2;
                        }
                        else if(!flight_amt.getText().toString().contains("/"))
                            fligt = fligt + "/" + flight_amt.getText().toString().trim();
                        else{
                            Toast.makeText(new_travel_application.this, "Should not contain '/' in flight amount", Toast.LENGTH_LONG).show();
                            flag1 = 2;
                        }
                    }
                    else
                        fligt = "NA" + "/" + "NA" + "/" + "NA";

                    // "Click" is compared as placeholder text; the dialog sets today's date when
                    // it opens, so this check passes unless the field shows that text.
                    if (date_data.getText().toString().trim().equals("Click")) {
                        Toast.makeText(new_travel_application.this, "Enter Date", Toast.LENGTH_SHORT).show();
                        flag1 = 2;
                    }

                    if (flag1 == 1)
                    {
                        try {
                            JSONObject journey_details = new JSONObject();
                            journey_details.put("from", "" + from_data.getText().toString().trim());
                            journey_details.put("to", "" + to_data.getText().toString().trim());
                            journey_details.put("date", "" + date_data.getText().toString().trim());
                            journey_details.put("mode", "" + mode_data);
                            journey_details.put("remarks", "" + fligt);
                            // A new journey gets sr_no size+1, so rows are numbered 1 to n in list
                            // order. An edit keeps its sr_no and replaces the row at the same
                            // index.
                            if (key.equals("add")) {
                                journey_details.put("sr_no", (information_list.size() + 1) + "");
                                information_list.add(new demo_class(journey_details.toString()));
                            }
                            else if (key.equals("edit")) {
                                journey_details.put("sr_no", "" + (index + 1));

                                information_list.remove(index);

                                information_list.add(index, new demo_class(journey_details.toString()));
                            }

                            // A new adapter over the same list is set, which redraws every row.
                            // The journeyAdapter field now refers to it, so the remove button's
                            // notifyDataSetChanged reaches the adapter in use.
                            journeyAdapter = new JourneyAdapter(new_travel_application.this, R.layout.journey_template, information_list);
                            list.setAdapter(journeyAdapter);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog stays open whenever flag1 is 2, so the user can act on the
                        // toasts without losing entered data.
                        dialog.dismiss();
                    }
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a date picker that starts at today and writes the choice into the open journey
     * dialog's date field as yyyy-MM-dd; days before today cannot be chosen.
     */
    public void datefunction()
    {
        try
        {
            final Calendar calendar = Calendar.getInstance();
            // Reset from Calendar so the picker opens on today with a zero-based month, even after
            // onDateSet has stored a one-based month.
            year1 = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);


            final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    new_travel_application.this.year1 = year;
                    // DatePicker months are zero-based, so monthOfYear 2 becomes 3. Single digits
                    // are then padded, so month 3 and day 5 become "03" and "05".
                    new_travel_application.this.month = monthOfYear + 1;
                    new_travel_application.this.day = dayOfMonth;

                    String month_data = month + "";
                    String day_data = day + "";
                    if (day_data.trim().length() == 1)
                        day_data = "0" + day_data;

                    if (month_data.trim().length() == 1)
                        month_data = "0" + month_data;

                    date_data.setText(year1 + "-" + month_data + "-" + day_data);
                }
            }, year1, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try {
                sdf.parse(date_data.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            datePickerDialog.show();

            // The minimum is one second before now, so that today itself stays selectable.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Asks whether to go on when the advance is over the limit. The button labelled "Ok", set as
     * the negative button, continues to submit_jourey; the one labelled "Cancel" only closes the
     * dialog so the amount can be edited.
     */
    public void check_days_alert()
    {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Eligible advance amount limit exceeded, press 'Ok' to continue else press 'Cancel' to edit amount ")
                    .setCancelable(false)
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })

                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            submit_jourey();
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle("Journey Detail");
            // show it
            alertDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Confirms submission. On "Yes", the three checks run in order and each must return true
     * before the next runs; server_call(1) runs only after json_creation has filled jsonObject.
     * The dialog closes either way, and a failing check has already shown its own toast.
     */
    public void submit_jourey()
    {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Are you sure you wish to submit journey detail?")
                    .setCancelable(false)
                    .setPositiveButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    })

                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            if(check_general_info()){
                                if(check_date()){
                                    if(json_creation()) //create json
                                        server_call(1);
                                }
                            }
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle("Journey Detail");

            // show it
            alertDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void server_call(final int nos){
        Asynch_GET asynch_get=null;
        // For nos 1, the four entries hold the endpoint, the method "POST", the request body and
        // the "PROGRESS" flag, passed in that order to execute; any other nos leaves all four
        // null.
        String link[]=new String[4];
        if(nos==1){
            link[0]="https://travel-api.company.example/IpSrvc.svc/tms_data";
            link[1]= "POST";
            link[2]= jsonObject.toString();
            link[3]="PROGRESS";
        }

        asynch_get=new Asynch_GET(new_travel_application.this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {
                try{

                    if(nos==1) {
                        // Only the exact text "Received!" counts as success. Its dialog can be
                        // closed only by OK, which finishes the activity; any other reply text is
                        // shown as a toast and the form stays open for another try.
                        if(response.equals("Received!")){
                            Toast.makeText(new_travel_application.this, "Submitted Successfully", Toast.LENGTH_SHORT).show();
                            AlertDialog.Builder build = new AlertDialog.Builder(new_travel_application.this).setMessage("Submitted Successfully").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new_travel_application.this.finish();
                                }
                            });
                            build.setCancelable(false);
                            AlertDialog alert = build.create();
                            alert.show();
                        }
                        else
                            Toast.makeText(new_travel_application.this,response, Toast.LENGTH_SHORT).show();


                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                // The exception's details are not shown, only a generic toast.
                Toast.makeText(new_travel_application.this,"Exceptional Issue",Toast.LENGTH_SHORT).show();
            }
        });
        asynch_get.execute(link);
    }

    /**
     * Copies the strings saved by check_general_info and every journey into jsonObject, so it must
     * run after check_general_info returns true. Returns false, with a toast, when the serialized
     * JSON holds an apostrophe.
     */
    public boolean json_creation(){
        try {
            // applied_by and type are the same fixed values for every request from this screen.
            jsonObject.put("applied_by", "0");
            jsonObject.put("type","New");
            jsonObject.put("empnumber", emp_no);
            jsonObject.put("purpose",purposeStr);
            jsonObject.put("location",addressStr);
            jsonObject.put("no_of_days",nos_of_daysStr);
            jsonObject.put("advance",advanceStr);
            jsonObject.put("remarks",remarksStr);
            // count is sent as text, for example "3" for three journeys, matching the length of
            // travel_details.
            jsonObject.put("count",information_list.size()+"");
            // The array is rebuilt from information_list on every call, so a retry sends the
            // current journeys without duplicates.
            JSONArray jsonArray=new JSONArray();
            for(int i=0;i<information_list.size();i++){
                JSONObject  data=new JSONObject(information_list.get(i).getdata());
                jsonArray.put(data);
            }
            jsonObject.put("travel_details",jsonArray);
            // The check covers the whole request, including emp_no and the "Others - " prefix, not
            // only the fields the dialogs already screened.
            if (jsonObject.toString().contains("'")){
                Toast.makeText(this, "Remove Apostrophe (')", Toast.LENGTH_SHORT).show();
                return false;
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Checks purpose, address, days, advance and remarks in that order, storing each trimmed value
     * in its field; the first empty one shows a toast and returns false.
     */
    public boolean check_general_info(){
        try {
            if (!purpose.getText().toString().trim().equals("")) {
                purposeStr = purpose.getText().toString().trim();

                // prps holds the spinner choice, so an "Others" purpose typed as "Vendor audit" is
                // stored as "Others - Vendor audit".
                if (prps.equals("Others"))
                    purposeStr = "Others - " + purposeStr;

                if (!address.getText().toString().trim().equals("")) {
                    addressStr = address.getText().toString().trim();
                    if (!nos_of_days.getText().toString().trim().equals("")) {
                        nos_of_daysStr = nos_of_days.getText().toString().trim();
                        if (!advance.getText().toString().trim().equals("")) {
                            advanceStr = advance.getText().toString().trim();
                            if (!remarks.getText().toString().trim().equals("")) {
                                remarksStr = remarks.getText().toString().trim();
                            } else {
                                Toast.makeText(this, "Enter Remarks", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        } else {
                            Toast.makeText(this, "Enter Advance", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        Toast.makeText(this, "Enter No of Days", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(this, "Enter Address", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(this, "Enter Purpose", Toast.LENGTH_SHORT).show();
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Fails when any journey date is earlier than today, with a toast naming that journey's
     * one-based number, such as "Check date for Journey2".
     */
    public boolean check_date(){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

            // Formatting and re-parsing today drops the time of day, so a journey dated today
            // passes; only dates strictly before today fail.
            Date today = sdf.parse(sdf.format(new Date()));//returns today's date

            for(int i=0;i<information_list.size();i++){
                try {
                    JSONObject journey_details=new JSONObject(information_list.get(i).getdata());
                    String date_text=journey_details.get("date").toString().trim();
                    // A date that does not match yyyy-MM-dd throws ParseException, which ends the
                    // whole check with false.
                    Date journey_date=sdf1.parse(date_text);
                    if(today.after(journey_date)){
                        Toast.makeText(this, "Check date for Journey"+(i+1), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return true;
                }
            }
        } catch (ParseException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Renders each journey row from its JSON and gives the row an edit button that reopens the
     * journey dialog with that row's data.
     */
    public class JourneyAdapter extends ArrayAdapter<demo_class> {
        Context context;
        int resource;
        public JourneyAdapter(Context context, int resource, List<demo_class> objects)
        {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            // Storing the list in the activity's datalist field means the most recently
            // constructed adapter decides what getView and the edit button read.
            datalist = objects;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on each call, so no state carries over between rows.
            View v = LayoutInflater.from(context).inflate(resource, null, false);

            TextView textView_from = v.findViewById(R.id.from1);
            TextView textView_to = v.findViewById(R.id.to1);
            TextView textView_date = v.findViewById(R.id.date1);
            TextView textView_mode = v.findViewById(R.id.mode1);
            TextView textView_info = v.findViewById(R.id.flightinfo);
            TextView textView_journey_no = v.findViewById(R.id.journey_no);
            ImageButton edit_button= v.findViewById(R.id.img1);


            try
            {
                demo_class journey = datalist.get(position);
                JSONObject journey_details = new JSONObject(journey.getdata());

                textView_from.setText(journey_details.getString("from"));
                textView_to.setText(journey_details.getString("to"));
                textView_date.setText(journey_details.getString("date"));
                textView_mode.setText(journey_details.getString("mode"));
                textView_info.setText(journey_details.getString("remarks"));
                // The label comes from sr_no, not from position, for example "Journey 2".
                textView_journey_no.setText("Journey "+journey_details.getString("sr_no"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            edit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list wraps this adapter with its two headers, and position here counts
                    // only journey rows, so it indexes datalist directly.
                    custom_function("edit", datalist.get(position).getdata());
                }
            });

            return v;
        }
    }


    /**
     * Opens a one-field dialog titled tvdata and prefilled from etdata; its save button writes the
     * trimmed text back into etdata.
     */
    public void enter_data(final String tvdata,final TextView etdata) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.remark_getinfo);
            // tv, et and save are activity fields, so each call points them at the newest dialog's
            // views.
            tv = dialog.findViewById(R.id.txt);
            et = dialog.findViewById(R.id.et);
            save = dialog.findViewById(R.id.save);
            tv.setText(tvdata.trim());
            et.setText(etdata.getText().toString());
            // Numeric input is chosen by exact title text, so only the days and advance prompts
            // get it.
            if(tvdata.trim().equals("Enter No. of days") || tvdata.trim().equals("Enter Advance(INR)"))
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty text shows the title itself as the toast, for example "Enter Remarks".
                    // Text containing an apostrophe is refused and the dialog stays open.
                    if(!et.getText().toString().isEmpty()){
                        if(!et.getText().toString().trim().contains("'")){
                            etdata.setText(et.getText().toString().trim());
                            dialog.dismiss();
                        }else{
                            Toast.makeText(new_travel_application.this, "Remove Apostrophe(')", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(new_travel_application.this,tvdata, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The action bar's home button behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
