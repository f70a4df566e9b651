/*
 * Lets a user find an employee by picking a name from a server-backed autocomplete list, loads
 * that employee's profile into the form, and posts the edited profile back as a one-element JSON
 * array. onCreate wires every view and listener and requests the branch and department lists,
 * whose replies refill the lists behind the two spinners. Every network request goes through
 * server_call, whose integer code picks both the request built and the branch of the shared
 * callback that handles the reply. All four manager fields share one adapter that queries a
 * manager-list endpoint as the user types. On submit the number after the dash in each picked
 * entry is parsed, check validates the form, and only then is the update sent.
 */
package com.pelvonex.sstravelapplication;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Edit_profile extends AppCompatActivity {
    /**
     * Bound to the view with id emp_name; it shows the employee number from a loaded profile and
     * is read into empl_id on submit.
     */
    EditText emp_id;
    TextView dob;
    /**
     * Bound to the view with id emp_id; it is filled with user_name from the loaded profile, which
     * is copied into empl_name for the update body.
     */
    TextView emp_name;
    AutoCompleteTextView contact_no;
    AutoCompleteTextView mail_id;
    /**
     * Read from branch_off at submit time and validated in check().
     */
    String branchOff;
    /**
     * Set by the location spinner or by a loaded profile; it holds the placeholder text when
     * nothing is selected, and check() rejects that text.
     */
    String postLocation;
    Spinner post_loca;
    TextView branch_off;
    Spinner department;
    AutoCompleteTextView first_manager, employee;
    AutoCompleteTextView second_manager;
    View submit;
    /**
     * Current department spinner text, sent as department in the update body.
     */
    String departmnt;
    /**
     * Backing lists for the location and department spinner adapters; refilling them in place and
     * setting the adapter again is how new server lists reach the spinners.
     */
    List<String> branches, dept;

    DatePickerDialog datePickerDialog;
    ProgressDialog progressDialog;
    /**
     * empno is the number taken from the employee search entry for the profile lookup; empl_name
     * and empl_id are captured from the loaded form and sent in the update.
     */
    String empno, empl_name, empl_id;
    ArrayAdapter<String> dataAdapter, dataAdapter1;
    String firstManager = "", secondManager = "";
    CardView getdata;
    /**
     * The *_2str strings hold the optional second-slot texts; the four nos strings hold the
     * numbers parsed after the dash of each manager entry, with f for level 1, s for level 2, and
     * the digit for the slot.
     */
    String first_manager_2str = "", second_manager_2str = "", fManager1nos = "", fManager2nos = "", sManager1nos = "", sManager2nos = "";
    Internet_status internetStatus;
    /**
     * doneby comes from the empemail intent extra and is sent as upd_by.
     */
    String doneby, response_data;

    AutoCompleteTextView first_manager_2, second_manager_2;
    LinearLayout linear, manager_12_lay, manager_22_lay;

    /**
     * The dual cards reveal the optional second-manager rows, and the close cards hide and clear
     * them.
     */
    CardView dual_1, dual_2, close_1, close_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        internetStatus = new Internet_status(this);

        emp_id = findViewById(R.id.emp_name);
        emp_name = findViewById(R.id.emp_id);
        post_loca = findViewById(R.id.post_location);
        branch_off = findViewById(R.id.branch_office);
        first_manager = findViewById(R.id.first_manager);
        second_manager = findViewById(R.id.second_manager);
        submit = findViewById(R.id.signin);
        department = findViewById(R.id.department);
        employee = findViewById(R.id.employe_name);

        first_manager_2 = findViewById(R.id.first_manager_2);
        second_manager_2 = findViewById(R.id.second_manager_2);
        dept = new ArrayList<String>();

        getdata = findViewById(R.id.getdata);
        linear = findViewById(R.id.layout);
        manager_12_lay = findViewById(R.id.manager_12_lay);
        manager_22_lay = findViewById(R.id.manager_22_lay);

        dual_1 = findViewById(R.id.dual_1);
        dual_2 = findViewById(R.id.dual_2);
        close_1 = findViewById(R.id.close_1);
        close_2 = findViewById(R.id.close_2);

        dob = findViewById(R.id.dob);
        contact_no = findViewById(R.id.contact_no);
        mail_id = findViewById(R.id.email_id);
        setTitle("Edit Profile");

        // Autocomplete for the employee to look up; getdata splits its entries, which come in
        // name-dash-number form, at the dash.
        AutoCompleteAdapterManager adapterManager = new AutoCompleteAdapterManager(this, android.R.layout.simple_list_item_1);
        employee.setAdapter(adapterManager);
        try {

            doneby = getIntent().getStringExtra("empemail");
            // The branch list (code 3) and the department list (code 5) are requested
            // independently; each reply refills its list and attaches the spinner adapter again.
            if (internetStatus.internet_status()) {
                server_call(3);
            } else {
                Toast.makeText(Edit_profile.this, "Check Internet Connection!", Toast.LENGTH_SHORT).show();

            }
            if (internetStatus.internet_status()) {
                server_call(5);
            } else {
                Toast.makeText(Edit_profile.this, "Check Internet Connection!", Toast.LENGTH_SHORT).show();

            }
            // dataAdapter1 wraps the dept list itself, so a later clear-and-add on dept changes
            // what the department spinner shows.
            dataAdapter1 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, dept);
            dataAdapter1.setDropDownViewResource(android.R.layout.simple_list_item_1);
            department.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The trimmed item text is stored, including the placeholder entry at position
                    // 0.
                    departmnt = arg0.getItemAtPosition(arg2).toString().trim();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    departmnt = "Select Department";

                }
            });
            getdata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        empno = employee.getText().toString().trim();
                        if (!empno.trim().equals("")) {
                            String[] separated = empno.split("-");
                            // For an entry like Name-123 the split gives Name and 123, so empno
                            // becomes 123. An entry without a dash throws
                            // ArrayIndexOutOfBoundsException, which is caught below and reported
                            // as not picked from the list.
                            empno = separated[1];
                            server_call(1);
                        } else {
                            Toast.makeText(Edit_profile.this, "Enter Employee Name", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(Edit_profile.this, "Select from list", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });


            // One-element arrays let the anonymous listener below change the values, since
            // captured locals must be effectively final. The dialog opens on today's date until a
            // profile load calls updateDate.
            final Calendar c = Calendar.getInstance();
            final int[] mYear = {c.get(Calendar.YEAR)}; // current year
            final int[] mMonth = {c.get(Calendar.MONTH)}; // current month
            final int[] mDay = {c.get(Calendar.DAY_OF_MONTH)}; // current day


            // date picker dialog
            datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            mYear[0] = year;
                            // DatePicker months start at 0, so 1 is added. A picked month index of
                            // 2 becomes 3 and is padded to 03 below, giving the same year-MM-dd
                            // text that a profile load produces.
                            mMonth[0] = monthOfYear + 1;
                            mDay[0] = dayOfMonth;

                            String day = mDay[0] + "";
                            String month = mMonth[0] + "";
                            if (day.trim().length() == 1) {
                                day = "0" + day;

                            }
                            if (month.trim().length() == 1) {
                                month = "0" + month;

                            }

                            dob.setText(mYear[0] + "-" + month + "-" + day);

                        }
                    }, mYear[0], mMonth[0], mDay[0]);

            branches = new ArrayList<String>();
            // One adapter instance serves all four manager fields, so they share the suggestion
            // list from whichever field filtered most recently.
            AutoCompleteAdapterManager adapterManager1 = new AutoCompleteAdapterManager(this, android.R.layout.simple_list_item_1);
            first_manager.setAdapter(adapterManager1);
            second_manager.setAdapter(adapterManager1);
            first_manager_2.setAdapter(adapterManager1);
            second_manager_2.setAdapter(adapterManager1);

            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, branches);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            // The dual cards only reveal the optional rows; submit reads the second-slot texts
            // whether or not their rows are visible.
            dual_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (manager_12_lay.getVisibility() != View.VISIBLE) {

                        manager_12_lay.setVisibility(View.VISIBLE);
                    }

                }
            });

            dual_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (manager_22_lay.getVisibility() != View.VISIBLE) {

                        manager_22_lay.setVisibility(View.VISIBLE);
                    }

                }
            });

            close_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text and number means submit sends no second manager until
                    // one is entered again.
                    if (manager_12_lay.getVisibility() == View.VISIBLE) {
                        first_manager_2.setText("");
                        fManager2nos = "";
                        manager_12_lay.setVisibility(View.GONE);
                    }

                }
            });
            close_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (manager_22_lay.getVisibility() == View.VISIBLE) {
                        second_manager_2.setText("");
                        sManager2nos = "";
                        manager_22_lay.setVisibility(View.GONE);
                    }

                }
            });
            dob.setOnClickListener(new View.OnClickListener() // to launch the date picker dialog
            {
                @Override
                public void onClick(View v) {

                    try {
                        datePickerDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    branchOff = branch_off.getText().toString().trim();

                    try {
                        // An empty level-1 or level-2 manager only shows a toast here and leaves
                        // the earlier parsed number in place; check() then stops the submit
                        // because it reads the empty field again.
                        if (!first_manager.getText().toString().trim().equals("")) {
                            firstManager = first_manager.getText().toString().trim();
                            String[] separated = firstManager.split("-");
                            fManager1nos = separated[1];

                        } else {

                            Toast.makeText(Edit_profile.this, "Enter Manager 1 in level 1", Toast.LENGTH_SHORT).show();
                        }

                        if (!second_manager.getText().toString().trim().equals("")) {
                            secondManager = second_manager.getText().toString().trim();
                            String[] separated = secondManager.split("-");
                            sManager1nos = separated[1];

                        } else {
                            Toast.makeText(Edit_profile.this, "Enter Manager 1 in level 2", Toast.LENGTH_SHORT).show();

                        }
                        empl_id = emp_id.getText().toString().trim();

                        // The second manager slots are optional and are parsed only when text is
                        // present, so an empty slot sends no number.
                        fManager2nos = "";
                        sManager2nos = "";
                        if (!first_manager_2.getText().toString().trim().equals("")) {
                            first_manager_2str = first_manager_2.getText().toString().trim();
                            String[] separated = first_manager_2str.split("-");
                            fManager2nos = separated[1];

                        }
                        if (!second_manager_2.getText().toString().trim().equals("")) {
                            second_manager_2str = second_manager_2.getText().toString().trim();
                            String[] separated = second_manager_2str.split("-");
                            sManager2nos = separated[1];

                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // A manager typed by hand, without "-number", was not picked from the list.
                        Toast.makeText(Edit_profile.this, "Select Manager from list", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The update is sent only when check passes, and server_call(4) reads the
                    // numbers and fields just gathered above.
                    if (check()) {
                        server_call(4);
                    }

                }

            });
            post_loca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() //listener for posting location spinner
            {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Choosing a location asks the server (code 2) for its branch office, and the
                    // reply text overwrites branch_off.
                    postLocation = arg0.getItemAtPosition(arg2).toString();
                    server_call(2);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    postLocation = "Select Branch";

                }
            });
            // The department adapter is attached here and attached again when the department list
            // arrives.
            department.setAdapter(dataAdapter1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the checks in a fixed order, toasts only the first one that fails and returns false; it
     * returns true when no check fails.
     */
    public boolean check() {
        try {
            if (postLocation.trim().equals("Select Branch")) {
                Toast.makeText(Edit_profile.this, "Enter Post Location", Toast.LENGTH_SHORT).show();
                return false;
            } else if (branchOff.trim().equals("")) {
                Toast.makeText(Edit_profile.this, "Enter Branch Office", Toast.LENGTH_SHORT).show();
                return false;
            } else if (first_manager.getText().toString().trim().equals("")) {
                Toast.makeText(Edit_profile.this, "Enter First Manager", Toast.LENGTH_SHORT).show();
                return false;
            } else if (second_manager.getText().toString().trim().equals("")) {
                Toast.makeText(Edit_profile.this, "Enter Second Manager", Toast.LENGTH_SHORT).show();
                return false;
            } else if (empl_id.trim().equals("")) {
                Toast.makeText(Edit_profile.this, "Enter Employee ID", Toast.LENGTH_SHORT).show();
                return false;
            } else if (fManager1nos.trim().equals(fManager2nos.trim())) {
                Toast.makeText(Edit_profile.this, "First Level Managers are same", Toast.LENGTH_SHORT).show();
                return false;
            } else if (sManager1nos.trim().equals(sManager2nos.trim())) {
                Toast.makeText(Edit_profile.this, "Second Level Manager are same", Toast.LENGTH_SHORT).show();
                return false;
            } else if (dob.getText().toString().trim().equals("")) {
                Toast.makeText(Edit_profile.this, "Enter DOB", Toast.LENGTH_SHORT).show();
                return false;
            } else if (contact_no.getText().toString().trim().equals("")) {
                Toast.makeText(Edit_profile.this, "Enter Contact Number", Toast.LENGTH_SHORT).show();
                return false;
            } else if (mail_id.getText().toString().trim().equals("") || !mail_id.getText().toString().trim().contains("@")) {
                Toast.makeText(Edit_profile.this, "Enter Mail ID", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fills a four-slot request array by code: slot 0 is the URL, slot 1 the HTTP method, slot 2
     * the body (set only for the update) and slot 3 the PROGRESS marker. The same code then picks
     * how the callback treats the reply: 1 is the profile lookup, 2 the branch office for a
     * location, 3 the branch list, 4 the update and 5 the department list.
     */
    public void server_call(int nos) {
        String[] data = new String[4];
        try {
            if (nos == 1) {
                data[0] = "https://travel-api.example/IpSrvc.svc/get_prof_det/" + empno;
                data[1] = "GET";
                data[3] = "PROGRESS";
            } else if (nos == 2) {
                // The location text is URI-encoded because it becomes a path segment and may
                // contain spaces.
                data[0] = "https://travel-api.example/IpSrvc.svc/posting_location/" + Uri.encode(postLocation);
                data[1] = "GET";
                data[3] = "PROGRESS";
            } else if (nos == 3) {
                data[0] = "https://travel-api.example/IpSrvc.svc/branch_list";
                data[1] = "GET";
                data[3] = "PROGRESS";
            } else if (nos == 4) {

                data[1] = "POST";
                data[3] = "PROGRESS";
                data[0] = "https://travel-api.example/IpSrvc.svc/update_details";
                JSONObject obj = new JSONObject();
                obj.put("user_name", empl_name);
                obj.put("emp_no", empl_id);
                obj.put("posting_loc", postLocation);
                obj.put("branch_office", branchOff);
                obj.put("department", departmnt);
                obj.put("mail", mail_id.getText().toString().trim());
                obj.put("dob", dob.getText().toString().trim());
                obj.put("mob", contact_no.getText().toString().trim());
                // Each level's approvers go as one comma-joined string: 101 alone, or 101,205 when
                // a second manager number was parsed.
                if (fManager2nos.trim().equals("")) {
                    obj.put("app_1", fManager1nos);
                } else {
                    obj.put("app_1", fManager1nos + "," + fManager2nos);
                }
                if (sManager2nos.trim().equals("")) {
                    obj.put("app_2", sManager1nos);
                } else {
                    obj.put("app_2", sManager1nos + "," + sManager2nos);
                }
                obj.put("upd_by", doneby);
                // The request body is a JSON array holding the single profile object.
                JSONArray array = new JSONArray();
                array.put(obj);
                data[2] = array.toString();

            } else if (nos == 5) {
                data[0] = "https://travel-api.example/IpSrvc.svc/department_list";
                data[1] = "GET";
                data[3] = "PROGRESS";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback branches on the same nos captured from the parameter; an exception thrown
        // while handling a reply is only printed.
        new Asynch_GET(Edit_profile.this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {
                try {
                    if (nos == 1) {
                        JSONArray array = new JSONArray(response);
                        if (array.length() > 0) {
                            JSONObject obj = array.getJSONObject(0);
                            emp_id.setText(obj.getString("emp_no"));
                            emp_name.setText(obj.getString("user_name"));
                            empl_name = emp_name.getText().toString().trim();
                            // The spinner position comes from matching the profile's location
                            // against the branches list, so that list has to be loaded for the
                            // match to succeed.
                            int branchposition = branches.indexOf(obj.getString("posting_loc"));
                            post_loca.setSelection(branchposition);
                            postLocation = obj.getString("posting_loc");
                            int department_position = dept.indexOf(obj.getString("department"));
                            department.setSelection(department_position);
                            departmnt = obj.getString("department");
                            branch_off.setText(obj.getString("branch_office"));
                            // The approver texts are placed in the autocomplete fields as
                            // received, and submit later takes the part after the first dash of
                            // each text.
                            first_manager.setText(obj.getString("app_1"));
                            second_manager.setText(obj.getString("app_2"));

                            first_manager_2.setText(obj.getString("app_11"));
                            // A non-empty second approver reveals its row so the loaded value is
                            // visible.
                            if (!obj.getString("app_11").equals("")) {
                                manager_12_lay.setVisibility(View.VISIBLE);
                            }
                            second_manager_2.setText(obj.getString("app_22"));
                            if (!obj.getString("app_22").equals("")) {
                                manager_22_lay.setVisibility(View.VISIBLE);
                            }
                            contact_no.setText(obj.getString("mob"));
                            mail_id.setText(obj.getString("mail_id"));
                            String date = obj.getString("dob");
                            // The stored date is split at its dashes and padded again, so a month
                            // of 3 and a day of 7 become 03 and 07.
                            int year = Integer.parseInt(date.split("-")[0]);
                            int month = Integer.parseInt(date.split("-")[1]);
                            int day = Integer.parseInt(date.split("-")[2]);
                            String str_month = month + "";
                            String str_day = day + "";
                            if (day < 10) {
                                str_day = "0" + day;
                            }
                            if (month < 10) {
                                str_month = "0" + month;
                            }
                            dob.setText(year + "-" + str_month + "-" + str_day);
                            // updateDate takes a 0-based month, so 1 is subtracted to match the
                            // picker, which adds 1 when a date is chosen.
                            datePickerDialog.updateDate(year, month - 1, day);
                            // The form layout is shown only after a profile has loaded.
                            linear.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(Edit_profile.this, "No Such Employee!", Toast.LENGTH_SHORT).show();

                        }
                    } else if (nos == 2) {
                        branch_off.setText(response);
                    } else if (nos == 3) {
                        // The placeholder goes first at position 0, followed by names in server
                        // order with duplicates skipped; check() treats that placeholder as no
                        // location chosen.
                        branches.clear();
                        branches.add("Select Branch");
                        JSONArray array = new JSONArray(response);
                        for (int position = 0; position < array.length(); position++) {
                            JSONObject obj = array.getJSONObject(position);
                            if (!branches.contains(obj.getString("name"))) {

                                branches.add(obj.getString("name"));
                            }
                        }
                        // Setting the adapter again after refilling branches makes the spinner
                        // show the new list.
                        post_loca.setAdapter(dataAdapter); //branch in a spinner
                    } else if (nos == 4) {

                        if (response.equals("success")) {
                            Toast.makeText(Edit_profile.this, "Updated Successfully", Toast.LENGTH_SHORT).show();

                        } else if (response.equals("fail")) {
                            Toast.makeText(Edit_profile.this, "Update Failed", Toast.LENGTH_SHORT).show();

                        } else {
                            // Any reply other than success or fail is shown as it was received.
                            Toast.makeText(Edit_profile.this, response + "", Toast.LENGTH_SHORT).show();

                        }
                    } else if (nos == 5) {
                        // Same refill as the branch list, but keyed on depart, with its own
                        // placeholder first.
                        dept.clear();
                        dept.add("Select Department");
                        JSONArray array = new JSONArray(response);
                        for (int position = 0; position < array.length(); position++) {
                            JSONObject obj = array.getJSONObject(position);
                            if (!dept.contains(obj.getString("depart"))) {

                                dept.add(obj.getString("depart"));
                            }
                        }
                        department.setAdapter(dataAdapter1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                // A failure reported through exceptioncall only shows a toast.
                Toast.makeText(Edit_profile.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();

            }
        }).execute(data);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action-bar home button behaves like Back.
        if (menuItem.getItemId() == android.R.id.home) { //Back button
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Suggestions come from the server rather than a local list. Each non-empty typed text queries
     * the manager-list endpoint, and the deduplicated m_n names become the dropdown.
     */
    class AutoCompleteAdapterManager extends ArrayAdapter<String> implements Filterable {


        /**
         * Replaced by publishResults; it stays null until the first lookup that returns names, and
         * getCount reports that state as zero.
         */
        private ArrayList<String> data;
        private int resource;
        private LayoutInflater inflater;
        /**
         * The typed text is URI-encoded and appended to this base as a path segment.
         */
        private String server = "https://travel-api.example/IpSrvc.svc/android_manager_list/";


        public AutoCompleteAdapterManager(Context context, int resource) {
            super(context, resource);
            this.resource = resource;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * getCount and getItem read the list of the most recent filter run that found names.
         */
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public String getItem(int position) {
            return data.get(position);
        }

        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();

                    if (constraint != null && constraint.length() > 0) {
                        HttpURLConnection urlConnection = null;
                        InputStream inputStream = null;
                        BufferedReader reader = null;
                        try {

                            URL url = new URL(server + Uri.encode(constraint.toString()));
                            urlConnection = (HttpURLConnection) url.openConnection();
                            inputStream = urlConnection.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            StringBuilder buffer = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line);
                            }


                            // strip the surrounding quotes, then the escape backslashes
                            String response = buffer.toString();
                            // substring drops the first and last characters; a body shorter than
                            // two characters throws, and the catch below turns that into an empty
                            // result.
                            response = response.substring(1, response.length() - 1).replace("\\", "");
                            // This local list shadows the field; names are kept in first-seen
                            // order with duplicates dropped.
                            List<String> data = new ArrayList<String>();
                            JSONArray array = new JSONArray(response);
                            for (int position = 0; position < array.length(); position++) {
                                JSONObject obj = array.getJSONObject(position);
                                String name = obj.getString("m_n");
                                if (!data.contains(name)) {
                                    data.add(name);
                                }
                            }
                            // Now assign the values and count to the FilterResults object
                            filterResults.values = data;
                            filterResults.count = data.size();

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }
                            }
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.count > 0) {
                        // This replaces the list that getCount and getItem read, here on the UI
                        // thread, so the dropdown shows whatever the most recent lookup found.
                        data = (ArrayList<String>) results.values;
                        notifyDataSetChanged();
                    } else {
                        // With no names, the old list stays in data but observers are told it is
                        // no longer valid.
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }
}
