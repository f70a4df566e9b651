/*
 * Edits a travel request: the screen loads one request's details and journey legs from a web
 * service, lets the user change the legs and the advance amount, and posts the edited request
 * back. onCreate reads the logged-in user from the local database, builds three header views above
 * a journey list, and calls server_call(2) with the request number and year from the launching
 * intent. The journey legs live in information_list as JSON strings that JourneyAdapter renders
 * and custom_function adds or replaces. server_call runs every request through Asynch_GET and
 * handles each reply by its code. Approval views and the advance table open LiveTrackingFragment
 * through bottomSheetForLiveScreen.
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields are set in one callback and read in another, so the order of calls matters. For
 * example, taf and year_of_travel are filled only by the reply to server_call(2), and the advance
 * update and json_creation read them afterwards.
 */
public class Edit_TAF extends AppCompatActivity {
    TextView remarks, traveelLoc, tafnos, nosDay, advance, puropse, waiting, reject, approve, cancel, advanceApprovals;
    EditText remark_data, flight_time, flight_nos, flight_amt, yar;
    AutoCompleteTextView from_data, to_data;
    StringBuilder sb;
    /**
     * upadv and rem hold the advance amount and remark from the edit-advance dialog until
     * server_call(1) sends them. exp_sts is the request's "exp_status"; editing the advance and
     * adding, removing or submitting legs run only while it equals "NA".
     */
    String upadv, rem, email, dept, fligt, tafno, exp_sts = "";
    int id;

    Button add, remove, submit, submit1;
    List<String> transport_modes = new ArrayList<String>();

    HttpURLConnection httpURLConnection;
    URL url;
    BufferedReader br;
    String jsondata, year, response_data, mode_data;
    Spinner mode_data1;
    ListView list;
    ImageView date_img;
    ProgressDialog progressDialog;
    database db;
    Cursor loginCursor;
    /**
     * Each entry is one journey leg stored as a JSON string with the keys from, to, date, mode,
     * remarks and sr_no, where sr_no counts from 1 in list order.
     */
    List<demo_class> information_list = new ArrayList<demo_class>();
    TextView date_data;
    RadioGroup taf_data;
    String taf, emp_no, year_of_travel, s1;
    ViewGroup mainViewGroup;
    Button editadvance;

    /**
     * year1, month and day are shared by the journey dialog and the date picker. index is the
     * zero-based list position of the leg being edited.
     */
    int year1, month, day, index;
    JourneyAdapter journeyAdapter;
    /**
     * The request body for server_call(3), kept between submits; json_creation overwrites each key
     * with put rather than starting from a new object.
     */
    JSONObject jsonObject = new JSONObject();
    Internet_status internetStatus;
    Button inil_submit;
    LinearLayout linearLayout1;
    /**
     * 1 while the mode spinner shows FLIGHT, 0 otherwise; it decides whether the journey dialog
     * requires flight number, time and amount.
     */
    int visibl = 0;
    /**
     * The same list object as information_list: the JourneyAdapter constructor stores its list
     * here, and getView and the edit button read legs through this field.
     */
    List<demo_class> datalist = new ArrayList<demo_class>();
    /**
     * Holds either the travel_list array from the details reply or the advance table from
     * server_call(4), and is what the bottom sheet receives.
     */
    JSONArray jsonArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs CustomExHandler as the default handler for uncaught exceptions on every thread
        // in the process, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExHandler());
        setContentView(R.layout.activity_edit__taf);

        try {

            db = new database(this);
            s1 = "";
            index = 0;
            list = findViewById(R.id.list);

            taf_data = findViewById(R.id.radioGroup);



            internetStatus = new Internet_status(this);
            // Only the last login row is used: column 1 is the email and column 2 the department.
            loginCursor = db.showlogin();
            if (loginCursor.getCount() != 0) {
                if (loginCursor.moveToLast()) {
                    email = loginCursor.getString(1);
                    dept = loginCursor.getString(2);
                }
            }
            loginCursor.close();
            setTitle("Edit TAF");
            transport_modes.add("BUS");
            // TRAIN is offered only when the department name contains none of the five listed
            // words, so the spinner can hold six or seven modes; spinner positions map to indexes
            // of this list.
            if (!dept.contains("Service") && !dept.contains("Project") && !dept.contains("Sales") && !dept.contains("Marketing") && !dept.contains("Spares"))
                transport_modes.add("TRAIN");
            transport_modes.add("FLIGHT");
            transport_modes.add("TAXI");
            transport_modes.add("TRAIN-OWN");
            transport_modes.add("CAR-OWN");
            transport_modes.add("COMPANY VEHICLE");

            final LayoutInflater inflater = getLayoutInflater();
            // A new ListView has no headers, so this branch adds the general-info view as the
            // first header and keeps it in mainViewGroup.
            ViewGroup generalInfo = (ViewGroup) inflater.inflate(R.layout.edit_taf_general_info, list, false);
            if (list.getHeaderViewsCount() > 0) {
                generalInfo = mainViewGroup;
            } else {
                mainViewGroup = generalInfo;
                list.addHeaderView(generalInfo, null, false);
            }

            tafnos = generalInfo.findViewById(R.id.tafno);
            nosDay = generalInfo.findViewById(R.id.nos_of_days);
            advance = generalInfo.findViewById(R.id.advance);
            puropse = generalInfo.findViewById(R.id.purpose);
            traveelLoc = generalInfo.findViewById(R.id.travelLocation);
            remarks = generalInfo.findViewById(R.id.remark);

            // mainViewGroup is reused for each header; after these steps it holds the button row,
            // and the headers read top to bottom as general info, approvals, then buttons.
            mainViewGroup = (ViewGroup) inflater.inflate(R.layout.edit_taf_approvals, list, false);
            list.addHeaderView(mainViewGroup, null, false);

            waiting = mainViewGroup.findViewById(R.id.radioButton1);
            reject = mainViewGroup.findViewById(R.id.radioButton2);
            approve = mainViewGroup.findViewById(R.id.radioButton3);
            cancel = mainViewGroup.findViewById(R.id.radioButton4);
            advanceApprovals = mainViewGroup.findViewById(R.id.advanceApprovalSts);

            mainViewGroup = (ViewGroup) inflater.inflate(R.layout.edit_taf_new_journet_buttons, list, false);
            list.addHeaderView(mainViewGroup, null, false);

            editadvance = mainViewGroup.findViewById(R.id.editadvance);
            add = mainViewGroup.findViewById(R.id.add);
            remove = mainViewGroup.findViewById(R.id.remove);
            submit = mainViewGroup.findViewById(R.id.submit);

            // The adapter is bound to information_list, so changes to that list show after
            // notifyDataSetChanged or after a new adapter is set.
            journeyAdapter = new JourneyAdapter(this, R.layout.journey_template, information_list);
            list.setAdapter(journeyAdapter);

            try {
                // The intent's "jsondata" must be JSON with "tid" and "exp_status"; if it can't be
                // parsed, the details request is never sent and exp_sts stays empty, which blocks
                // the edit buttons.
                jsondata = getIntent().getStringExtra("jsondata");
                JSONObject json = new JSONObject(jsondata);
                tafno = json.getString("tid");
                exp_sts = json.getString("exp_status");
                year = getIntent().getStringExtra("yeardata");
                server_call(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }



            editadvance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exp_sts.equals("NA")) {
                        final Dialog dialog = new Dialog(Edit_TAF.this);
                        dialog.setContentView(R.layout.edit_advace);
                        final EditText advance = dialog.findViewById(R.id.advance);
                        final EditText remark = dialog.findViewById(R.id.remark);
                        Button cancel = dialog.findViewById(R.id.cancel);
                        Button submit = dialog.findViewById(R.id.submit);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The advance and remark must both be non-blank before the update
                                // is sent; the dialog stays open after either toast.
                                if (!advance.getText().toString().trim().equals("")) {
                                    if (!remark.getText().toString().trim().equals("")) {
                                        rem = remark.getText().toString();
                                        upadv = advance.getText().toString();
                                        server_call(1);
                                        dialog.dismiss();
                                    } else
                                        Toast.makeText(Edit_TAF.this, " Enter Remarks", Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(Edit_TAF.this, "Enter Advance", Toast.LENGTH_SHORT).show();

                            }
                        });
                        dialog.show();
                    } else {
                        Toast.makeText(Edit_TAF.this, "Not Applicable", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Each status view opens the bottom sheet with its own code in id: waiting 2, reject
            // 3, approve 4, cancel 6. The sheet shows whatever jsonArray holds at that moment.
            waiting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    id = 2;
                    bottomSheetForLiveScreen();
                }
            });
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    id = 3;
                    bottomSheetForLiveScreen();
                }
            });

            approve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    id = 4;
                    bottomSheetForLiveScreen();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    id = 6;
                    bottomSheetForLiveScreen();
                }
            });


            // Fetches the advance table; its reply replaces jsonArray and opens the sheet with
            // code 11.
            advanceApprovals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    server_call(4);
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exp_sts.equals("NA")) {
                        custom_function("add", " ");
                    } else {
                        Toast.makeText(Edit_TAF.this, "Not Applicable", Toast.LENGTH_LONG).show();
                    }
                }
            });

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exp_sts.equals("NA")) {
                        // Only the last leg can be removed, so the sr_no values of the remaining
                        // legs stay 1 to n without renumbering.
                        if (information_list.size() > 0) {
                            information_list.remove(information_list.size() - 1);
                            journeyAdapter.notifyDataSetChanged();
                            Toast.makeText(Edit_TAF.this, "Last Journey Removed Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Edit_TAF.this, "No Journey details found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Edit_TAF.this, "Not Applicable", Toast.LENGTH_LONG).show();
                    }
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exp_sts.equals("NA")) {
                        submit_jourey();
                    } else {
                        Toast.makeText(Edit_TAF.this, "Not Applicable", Toast.LENGTH_LONG).show();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * key is "add" or "edit". For "edit", journey is the journey's JSON string.
     */
    public void custom_function(final String key, final String journey) {
        try {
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

            final Calendar calendar = Calendar.getInstance();
            year1 = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // The default date is today with no zero padding (month 3, day 5 gives "-3-5"), while
            // a date chosen in the picker is padded to "-03-05".
            date_data.setText(year1 + "-" + (month + 1) + "-" + day);

            // One suggestion adapter is shared by the From and To fields.
            final AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this, android.R.layout.simple_list_item_1);
            from_data.setAdapter(autoCompleteAdapter);
            to_data.setAdapter(autoCompleteAdapter);
            flight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://travel.example/Models/Flights.aspx"));
                    startActivity(intent);
                }
            });

            setTitle("Edit TAF");
            dialog.show();
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, transport_modes);
            mode_data1.setAdapter(arrayAdapter);
            if (key.equals("edit")) {
                try {
                    JSONObject json = new JSONObject(journey);
                    from_data.setText(json.get("from").toString());
                    to_data.setText(json.get("to").toString());
                    date_data.setText(json.get("date").toString());
                    // sr_no is one-based, so a leg with sr_no "3" sets index 2, the list position
                    // it is put back at on submit.
                    index = (Integer.parseInt(json.get("sr_no").toString())) - 1;
                    // A remarks value without "NA" is read as flight number, time and amount
                    // joined by "/", for example "X1/10:30/4500"; fewer than three parts throws,
                    // and the outer catch stops filling the rest of the dialog.
                    if (!json.get("remarks").toString().contains("NA")) {
                        String[] FTA = json.get("remarks").toString().split("/");

                        flight_nos.setText(FTA[0]);
                        flight_time.setText(FTA[1]);
                        flight_amt.setText(FTA[2]);
                    } else {
                        flight_time.setText("NA");
                        flight_nos.setText("NA");
                        flight_amt.setText("NA");
                    }
                    // The saved mode must match a transport_modes entry after trimming; a mode
                    // missing from the list gives index -1.
                    mode_data1.setSelection(transport_modes.indexOf(json.get("mode").toString().trim()));
                    mode_data = (json.get("mode").toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mode_data1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing any mode other than FLIGHT hides the flight fields and clears them,
                    // so they no longer hold the earlier flight values.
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

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // In edit mode mode_data keeps the leg's saved mode; only a new leg falls back
                    // to the first mode, BUS.
                    if (!key.equals("edit")) {
                        mode_data = transport_modes.get(0);
                    }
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
                public void onClick(View view) {
                    // file_flag starts at 0, becomes 1 when From is valid, and any failed check
                    // sets 2. Later checks can set 2 but never back to 1, so only 1 saves the leg.
                    int file_flag = 0;
                    if (!from_data.getText().toString().trim().equals("")) {
                        // Apostrophes are refused here, and json_creation checks the whole request
                        // body for them again.
                        if (!from_data.getText().toString().trim().contains("'")) {
                            file_flag = 1;
                        } else {
                            Toast.makeText(Edit_TAF.this, "Remove Apostrophe(') in From Location", Toast.LENGTH_SHORT).show();
                            file_flag = 2;
                        }
                    } else {
                        Toast.makeText(Edit_TAF.this, "Enter From data", Toast.LENGTH_SHORT).show();
                        file_flag = 2;
                    }
                    if (!to_data.getText().toString().trim().equals("")) {
                        if (!to_data.getText().toString().trim().contains("'")) {

                        } else {
                            Toast.makeText(Edit_TAF.this, "Remove Apostrophe(') in To Location", Toast.LENGTH_SHORT).show();
                            file_flag = 2;
                        }
                    } else {
                        Toast.makeText(Edit_TAF.this, "Enter To data", Toast.LENGTH_SHORT).show();
                        file_flag = 2;
                    }
                    // For a flight, fligt is built by appending time and amount to the flight
                    // number with "/"; "/" is banned inside each part so the value splits back
                    // into exactly three parts when the leg is edited.
                    if (visibl == 1) {
                        if (!flight_nos.getText().toString().trim().equals("")) {
                            if (!flight_nos.getText().toString().contains("/")) {
                                fligt = flight_nos.getText().toString().trim();
                            } else {
                                Toast.makeText(Edit_TAF.this, "Should not contain '/' in flight no", Toast.LENGTH_LONG).show();
                                file_flag = 2;
                            }

                        } else {
                            Toast.makeText(Edit_TAF.this, "Enter Flight Number", Toast.LENGTH_SHORT).show();
                            file_flag = 2;
                        }

                        if (!flight_time.getText().toString().trim().equals("")) {
                            if (!flight_time.getText().toString().contains("/")) {
                                fligt = fligt + "/" + flight_time.getText().toString().trim();
                            } else {
                                Toast.makeText(Edit_TAF.this, "Should not contain '/' in flight time", Toast.LENGTH_LONG).show();
                                file_flag = 2;
                            }

                        } else {
                            Toast.makeText(Edit_TAF.this, "Enter Flight Time", Toast.LENGTH_SHORT).show();
                            file_flag = 2;
                        }
                        if (!flight_amt.getText().toString().trim().equals("")) {
                            if (!flight_amt.getText().toString().contains("/")) {
                                fligt = fligt + "/" + flight_amt.getText().toString().trim();
                            } else {
                                Toast.makeText(Edit_TAF.this, "Should not contain '/' in flight amount", Toast.LENGTH_LONG).show();
                                file_flag = 2;
                            }
                        } else {
                            Toast.makeText(Edit_TAF.this, "Enter Flight Amount", Toast.LENGTH_SHORT).show();
                            file_flag = 2;
                        }
                    } else {
                        // Non-flight legs are stored with "NA/NA/NA", which the edit path detects
                        // by the "NA" substring.
                        fligt = "NA/NA/NA";
                    }
                    // Compares against the literal "Click"; the dialog sets today's date before
                    // this, so the check fails only if the date text is "Click".
                    if (date_data.getText().toString().trim().equals("Click")) {
                        Toast.makeText(Edit_TAF.this, "Enter Date", Toast.LENGTH_SHORT).show();
                        file_flag = 2;
                    }
                    if (file_flag == 1) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("from", "" + from_data.getText().toString().trim());
                            json.put("to", "" + to_data.getText().toString().trim());
                            json.put("date", "" + date_data.getText().toString().trim());
                            json.put("mode", "" + mode_data);
                            json.put("remarks", "" + fligt);
                            if (key.equals("add")) {
                                // A new leg is numbered one past the current count, for example
                                // "3" when two legs exist.
                                json.put("sr_no", "" + (information_list.size() + 1));
                                information_list.add(new demo_class(json.toString()));
                            } else if (key.equals("edit")) {
                                json.put("sr_no", "" + (index + 1));
                                // Removing and re-inserting at index keeps the leg's position and
                                // its sr_no of index plus one.
                                information_list.remove(index);
                                information_list.add(index, new demo_class(json.toString()));
                            }
                            // A new adapter is set rather than notifying the old one; its
                            // constructor points datalist at the same information_list.
                            journeyAdapter = new JourneyAdapter(Edit_TAF.this, R.layout.journey_template, information_list);
                            list.setAdapter(journeyAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The dialog closes only when validation passed. After a failure it stays open
                    // with the entered values, beside the toasts.
                    if (file_flag == 1)
                        dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date picker starting on today and writes the chosen date to the journey dialog as
     * year-MM-dd with zero-padded month and day.
     */
    public void datefunction() {
        try {
            final Calendar c = Calendar.getInstance();
            year1 = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                    year1 = year;
                    // DatePicker months are zero-based, so one is added before padding; after a
                    // pick the shared month field is one-based until the next call resets it from
                    // the calendar.
                    month = monthOfYear + 1;
                    day = dayOfMonth;
                    String month_data = "" + month;
                    String day_data = "" + day;
                    // Single-digit values get a leading zero, so day 7 becomes "07".
                    if (day_data.trim().length() == 1) {
                        day_data = "0" + day_data;
                    }
                    if (month_data.trim().length() == 1) {
                        month_data = "0" + month_data;
                    }
                    date_data.setText(year1 + "-" + month_data + "-" + day_data);

                }
            }, year1, month, day);
            datePickerDialog.show();
            // Days before today are disabled; today stays selectable.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches the screen to another request number and year and reloads its details through
     * server_call(2).
     */
    public void execquery(String tafno, String year) {

        this.tafno = tafno;
        this.year = year;
        server_call(2);

    }


    /**
     * Asks for confirmation before sending the edited request. The positive button is labelled
     * "No" and only closes the dialog; the negative button is labelled "Yes" and runs
     * json_creation, posting with server_call(3) only when it returns true.
     */
    public void submit_jourey() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.RoundShapeTheme);
            alertDialogBuilder.setMessage("Are you sure you wish to submit journey detail?")
                    .setCancelable(false)
                    .setPositiveButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (json_creation()) {
                                server_call(3);
                            }

                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle("Journey Detail");
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the request body from the general-info header, year_of_travel from the details reply
     * and every leg in information_list. It returns false only when the serialized body contains
     * an apostrophe; a JSONException is printed and still returns true.
     */
    public boolean json_creation() {
        try {
            jsonObject.put("type", "Edit");
            jsonObject.put("empnumber", tafno);
            jsonObject.put("yot", year_of_travel);
            jsonObject.put("purpose", puropse.getText().toString().trim());
            jsonObject.put("location", traveelLoc.getText().toString().trim());
            jsonObject.put("no_of_days", nosDay.getText().toString().trim());
            jsonObject.put("advance", advance.getText().toString().trim());
            jsonObject.put("remarks", remarks.getText().toString().trim());
            // count is sent as a string, for example "3" for three legs, and matches the length of
            // travel_details.
            jsonObject.put("count", "" + information_list.size());
            JSONArray travel_details = new JSONArray();
            for (int i = 0; i < information_list.size(); i++) {
                // Each leg string is parsed again so travel_details holds JSON objects, not quoted
                // strings.
                JSONObject json1 = new JSONObject(information_list.get(i).getdata().trim());
                travel_details.put(json1);
            }
            jsonObject.put("travel_details", travel_details);

            if (jsonObject.toString().trim().contains("'")) {
                Toast.makeText(this, "Remove Apostrophe (')", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button acts as the back button.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders each journey leg from its JSON string and gives each row an edit button that reopens
     * custom_function in edit mode.
     */
    public class JourneyAdapter extends ArrayAdapter<demo_class> {
        Context context;
        int resource;

        public JourneyAdapter(Context context, int resource, List<demo_class> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            datalist = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(resource, null, false);
            TextView from = view.findViewById(R.id.from1);
            TextView to = view.findViewById(R.id.to1);
            TextView date = view.findViewById(R.id.date1);
            TextView mode = view.findViewById(R.id.mode1);
            TextView flight = view.findViewById(R.id.flightinfo);
            TextView journey_no = view.findViewById(R.id.journey_no);
            ImageButton img = view.findViewById(R.id.img1);
            try {
                demo_class json_data = datalist.get(position);
                JSONObject journey_details = new JSONObject(json_data.getdata());
                from.setText(journey_details.getString("from"));
                to.setText(journey_details.getString("to"));
                date.setText(journey_details.getString("date"));
                mode.setText(journey_details.getString("mode"));
                flight.setText(journey_details.getString("remarks"));
                // The row title comes from sr_no, for example "Journey 2".
                journey_no.setText("Journey " + journey_details.getString("sr_no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's JSON is read when the button is clicked, so after an edit the
                    // button opens the current values.
                    custom_function("edit", datalist.get(position).getdata());
                }
            });
            return view;
        }
    }

    /**
     * link holds the address, the method, the body and "PROGRESS", in that order. GET calls leave
     * the body null, and any nos outside 1 to 4 leaves the address null.
     */
    public void server_call(final int nos) {
        String link[] = new String[4];
        try {
            if (nos == 1) {
                link[0] = "https://travel-api.example/IpSrvc.svc/increment_advance";
                link[1] = "POST";
                JSONObject json = new JSONObject();
                json.put("mail_id", email);
                // taf is filled only by the details reply, so the advance update depends on
                // server_call(2) having completed.
                json.put("taf_no", taf);
                json.put("remark", rem);
                json.put("upd_adv", upadv);
                json.put("year", year);
                link[2] = json.toString();
                link[3] = "PROGRESS";
            } else if (nos == 2) {
                // tafno and year are placed directly into the path, so the path segments are
                // exactly those strings.
                link[0] = "https://travel-api.example/IpSrvc.svc/taf_details/" + tafno + "/" + year;
                link[1] = "GET";
                link[3] = "PROGRESS";
            } else if (nos == 3) {
                link[0] = "https://travel-api.example/IpSrvc.svc/tms_data";
                link[1] = "POST";
                // The body is the jsonObject built by json_creation, which must run first.
                link[2] = jsonObject.toString();
                link[3] = "PROGRESS";
            } else if (nos == 4) {

                link[0] = "https://travel-api.example/IpSrvc.svc/advance_table/" + tafno + "/" + year;
                link[1] = "GET";
                link[3] = "PROGRESS";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Asynch_GET asynch = new Asynch_GET(Edit_TAF.this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {
                try {

                    if (nos == 1) {
                        Toast.makeText(Edit_TAF.this, "" + response, Toast.LENGTH_SHORT).show();
                    } else if (nos == 2) {
                        // An empty reply means the request number and year matched nothing, and
                        // the fields keep their previous values.
                        if (!response.trim().equals("")) {
                            JSONObject json1 = new JSONObject(response);
                            year_of_travel = json1.getString("yot");
                            tafnos.setText(json1.getString("taf_number"));
                            taf = json1.getString("taf_number");
                            nosDay.setText(json1.getString("no_of_days"));
                            advance.setText(json1.getString("adv_amt"));
                            puropse.setText(json1.getString("purpose"));
                            traveelLoc.setText(json1.getString("loc_of_visit"));
                            remarks.setText(json1.getString("remarks"));
                            // The journey list from the server goes to jsonArray for the bottom
                            // sheet; it is not copied into information_list.
                            jsonArray = json1.getJSONArray("travel_list");

                        } else {

                            Toast.makeText(Edit_TAF.this, "Incorrect TAF or Year", Toast.LENGTH_SHORT).show();
                        }
                    } else if (nos == 3) {
                        // Success is recognised only by the exact text "Received!"; any other
                        // reply is shown as a toast. On success the details are reloaded and the
                        // OK button closes the screen.
                        if (response.equals("Received!")) {
                            server_call(2);

                            Toast.makeText(Edit_TAF.this, "Submitted Successfully", Toast.LENGTH_SHORT).show();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Edit_TAF.this, R.style.RoundShapeTheme).setMessage("Submitted Successfully")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            finish();
                                        }
                                    });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.create().show();
                        } else {
                            Toast.makeText(Edit_TAF.this, response, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (nos == 4) {
                        // A reply that isn't a JSON array throws before the sheet opens, and the
                        // catch below only prints it.
                        jsonArray = new JSONArray(response);
                        id = 11;
                        bottomSheetForLiveScreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                // Every failure reported by Asynch_GET shows the same generic toast; the reason is
                // not shown.
                Toast.makeText(Edit_TAF.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        });
        asynch.execute(link);
    }

    /**
     * Opens LiveTrackingFragment with the current jsonArray, the code in id and the year joined to
     * the expense status, for example "<year>_NA". If jsonArray has not been set yet, toString
     * throws and the sheet does not open.
     */
    public void bottomSheetForLiveScreen() {
        try {
            String year_status = year+"_"+exp_sts.trim();
            LiveTrackingFragment myBottomSheet = new LiveTrackingFragment(jsonArray.toString(), id, Edit_TAF.this,year_status);
            myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
