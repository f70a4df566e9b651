/*
 * Collects sign-up details, validates them on the device and sends them to a remote verify
 * service. The fields are the user ID, an employee ID picked from server-backed suggestions, the
 * password, the department and the login category. onCreate wires the widgets and listeners and,
 * when a connection is available, requests the department list that fills the spinner. The submit
 * listener runs check() and then check_worker(), and calls server_call(1) only if both pass.
 * server_call builds the request arguments for either mode and hands them to Asynch_GET, whose
 * callback branches on the same mode number. Fields such as username, empid, pwd, departmnt and
 * logintp1 are shared state: listeners set them, and validation, the request and the response
 * handling read them later.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class signup extends AppCompatActivity {
    EditText user_name;
    AutoCompleteTextView emp_id;
    EditText password;
    View submit;
    TextView have_account;
    Spinner department;
    database db;
    StringBuilder sb;
    BufferedReader br;
    URL url;
    HttpURLConnection httpURLConnection;
    String response_data;
    String logintp;
    String logintp1;
    /**
     * Backing list of dataAdapter; server_call(2) refills it in place, so the adapter shows the
     * new entries without being rebuilt.
     */
    List<String> dept;
    ArrayAdapter<String> dataAdapter;
    /**
     * Form values read at submit time; check() overwrites empid and server_call(1) may shorten
     * username, so every later step sees the changed values.
     */
    String departmnt, pwd, username, empid;
    TextView help;
    ProgressDialog progressDialog;
    RadioGroup radioGroup;
    RadioButton radioButton;
    Internet_status internetStatus;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        try {
            user_name = findViewById(R.id.username);
            emp_id = findViewById(R.id.employee_id);
            password = findViewById(R.id.password);
            submit = findViewById(R.id.profile);
            have_account = findViewById(R.id.hav_acc);
            department = findViewById(R.id.department);
            internetStatus = new Internet_status(signup.this);
            logintp = getIntent().getStringExtra("login_tp");
            ////////////get username from intent
            user_name.setText(getIntent().getStringExtra("user_name"));
            radioGroup = findViewById(R.id.radioGroup);
            db = new database(signup.this);
            help = findViewById(R.id.help);
            dept = new ArrayList<String>();

            // This adapter supplies its own items through getFilter(), so the employee ID dropdown
            // is filled from the server as the user types, not from items added here.
            AutoCompleteAdapterManager adapter = new AutoCompleteAdapterManager(signup.this, android.R.layout.simple_list_item_1);
            emp_id.setAdapter(adapter);
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://travel-api.company.example/Travel%20Management%20User%20Guide%20.pdf"));
                    startActivity(intent);
                }
            });
            // Default category until the radio selection changes; both check_worker() and the
            // sign-up request read this value.
            logintp1 = "employee";
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int radioId = radioGroup.getCheckedRadioButtonId();
                    radioButton = findViewById(radioId);
                    // Only a button labelled exactly "LDAP" maps to "employee"; any other checked
                    // button, including any option added later, maps to "worker".
                    logintp1 = radioButton.getText().toString().trim();
                    if (logintp1.trim().equals("LDAP")) {
                        logintp1 = "employee";
                    } else {
                        logintp1 = "worker";
                    }
                }
            });
            // The adapter wraps dept while it is still empty; it is attached to the spinner only
            // once the department list has arrived.
            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, dept);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            department.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    // departmnt holds whatever text is at the chosen position, including the
                    // "Select Department" placeholder at index 0, which check() rejects.
                    departmnt = parent.getItemAtPosition(i).toString().trim();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    departmnt = "Select Department";
                }
            });
            // The department list is requested once, at creation; with no connection the spinner
            // stays without an adapter until the activity is created again.
            if (internetStatus.internet_status()) {
                server_call(2);
            } else {
                Toast.makeText(this, "Check Internet Connection!", Toast.LENGTH_SHORT).show();
            }
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are trimmed once here, and check(), check_worker() and the request
                    // all use these trimmed copies.
                    username = user_name.getText().toString().trim();
                    empid = emp_id.getText().toString().trim();
                    pwd = password.getText().toString().trim();
                    // check() must run before check_worker(), because check() rewrites empid to the
                    // part after the dash that the worker comparison expects.
                    if (check() && check_worker())
                        server_call(1);
                }
            });
            // Lets a user who already has an account go to the login screen instead.
            have_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(signup.this, login.class);
                    startActivity(intent);
                }
            });


        } catch (Exception ex) {
            db.delete();
            ex.printStackTrace();
        }
    }

    public boolean check() {
        try {
            // A typed value without a dash is rejected as not taken from the list; this test runs
            // before the empty checks, so an empty field shows the list message, not "Enter
            // Employee ID".
            if (!empid.trim().contains("-")) {
                Toast.makeText(this, "Select Employee ID from list", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Only the text after the first dash is kept. "Name-1234" gives "1234", and
                // "A-B-C" gives "B". This overwrites the empid field, so check_worker() and the
                // request both see the stripped value.
                String separated[] = empid.split("-", -1);
                empid = separated[1];
            }
            if (username.trim().equals("")) {
                Toast.makeText(this, "Enter User ID", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Reached with an empty value when the text ends in a dash: "Name-" splits into "Name"
            // and "" because the limit of -1 keeps trailing empty strings.
            if (empid.trim().equals("")) {
                Toast.makeText(this, "Enter Employee ID", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (pwd.trim().equals("")) {
                Toast.makeText(this, "Enter Password", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Matches the placeholder that server_call(2) puts at index 0 and that
            // onNothingSelected sets.
            if (departmnt.trim().equals("Select Department")) {
                Toast.makeText(this, "Select Department", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception ex) {
            // Any exception during validation counts as a failed check, after the local store is
            // cleared through db.delete().
            db.delete();
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundShapeTheme);
            builder.setTitle("Exit Application");
            builder.setMessage("Wish to exit application?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, which leaves the app's task.
                    ActivityCompat.finishAffinity(signup.this);
                }
            });

            // "No" only dismisses the dialog, so the user stays on this screen.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For the "worker" category all three values must match exactly after trimming, e.g. user ID
     * "5521", employee ID "Ravi-5521" stripped to "5521" and password "5521" pass; the "employee"
     * category skips this rule.
     */
    public boolean check_worker() {
        if (logintp1.equals("worker")) {
            if (username.equals(pwd) && empid.equals(pwd)) {
                return true;
            } else {
                Toast.makeText(this, "Username,password,employee ID should be same", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public void server_call(final int nos) {
        // Argument layout: [0] URL, [1] HTTP method, [2] request body and [3] the "PROGRESS" flag;
        // in mode 2 args[2] stays null because the GET sends no body.
        String args[] = new String[4];
        try {

            if (nos == 1) {
                args[0] = "https://travel-api.company.example/IpSrvc.svc/verify_user";
                args[1] = "POST";
                // Drops everything from the first "@", so "name@host" becomes "name"; the field
                // itself changes, so db.login_insert and the profile extras later get the short
                // form.
                if (username.contains("@"))
                    username = username.split("@")[0];
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uname", username);
                jsonObject.put("upass", pwd);
                jsonObject.put("emp_no", empid);
                jsonObject.put("category", logintp1);
                jsonObject.put("type", "sign_up");
                jsonObject.put("depart", departmnt);
                jsonObject.put("device", "mobile_" + getString(R.string.version_code));
                // The body is a one-element JSON array holding this object, and the reply is read
                // the same way, through getJSONObject(0).
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
                args[2] = jsonArray.toString();
                args[3] = "PROGRESS";
            } else if (nos == 2) {
                args[0] = "https://travel-api.company.example/IpSrvc.svc/department_list";
                args[1] = "GET";
                args[3] = "PROGRESS";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // nos is captured by the callback, so the same mode number that built the request decides
        // which response shape to parse.
        Asynch_GET asynch_get = new Asynch_GET(this, new AsynchCallback() {

            @Override
            public void responsecall(String result) {
                try {
                    if (nos == 1) {
                        JSONArray jsonArray = new JSONArray(result);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("status").trim();
                        // Status "1" means accepted: the returned email is stored together with
                        // the department, username and password through db.login_insert, and
                        // home_screen opens with the email as an extra.
                        if (status.trim().equals("1")) {
                            String email = jsonObject.getString("email_id").trim();
                            db.login_insert("1", email, departmnt, username, pwd);
                            Intent intent = new Intent(signup.this, home_screen.class);
                            intent.putExtra("email", email);
                            startActivity(intent);
                        } else if (status.trim().equals("data required")) {
                            Intent intent = new Intent(signup.this, profile.class);
                            intent.putExtra("name", username);
                            intent.putExtra("id", empid);
                            intent.putExtra("pwd", pwd);
                            startActivity(intent);
                        } else if (status.trim().equals("already signed up")) {
                            Intent intent = new Intent(signup.this, signup.class);
                            startActivity(intent);
                        } else {
                            // Any other status text is shown to the user unchanged.
                            Toast.makeText(signup.this, status, Toast.LENGTH_SHORT).show();
                        }

                    } else if (nos == 2) {
                        // Clearing first and re-adding the placeholder keeps "Select Department"
                        // at index 0 and stops repeated calls from stacking entries.
                        dept.clear();
                        dept.add("Select Department");
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Duplicates are skipped and first-seen order is kept: departments
                            // "HR", "IT", "HR" give "Select Department", "HR", "IT".
                            if (!dept.contains(jsonObject.getString("depart"))) {
                                dept.add(jsonObject.getString("depart"));
                            }
                        }
                        // The spinner gets its adapter only here, after the list is filled, so its
                        // first selection can already land on real data.
                        department.setAdapter(dataAdapter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                // A failed request only shows a generic toast; nothing is retried and the form
                // stays as it is.
                Toast.makeText(signup.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        });

        asynch_get.execute(args);
    }
    /**
     * ArrayAdapter whose items come from its own data list rather than the superclass storage; the
     * filter fetches matching names from the server for each typed string.
     */
    class AutoCompleteAdapterManager extends ArrayAdapter<String> implements Filterable {
        /**
         * Replaced as a whole in publishResults, never edited in place.
         */
        private ArrayList<String> data = new ArrayList<String>();
        private String server = "https://travel-api.company.example/IpSrvc.svc/"
                + "android_manager_list/";
        private int resource;
        private LayoutInflater inflater;

        public AutoCompleteAdapterManager(Context context, int resource) {
            super(context, resource);
            this.resource = resource;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // getCount and getItem both read data, so the dropdown size and content follow the
            // latest filter result.
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null or empty constraint skips the request and returns results with count
                    // 0 and no values, so publishResults keeps the old list and invalidates the
                    // view.
                    if (constraint != null && constraint.length() > 0) {
                        InputStream inputStream = null;
                        HttpURLConnection conn = null;
                        try {
                            // The typed text is encoded and appended to the URL as its last path segment.
                            URL url = new URL(server + Uri.encode(constraint.toString()));
                            // performFiltering runs on the Filter's worker thread, so this
                            // blocking network read stays off the UI thread.
                            conn = (HttpURLConnection) url.openConnection();
                            inputStream = conn.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuilder resultjson = new StringBuilder();
                            String line = "";
                            while ((line = bufferedReader.readLine()) != null) {
                                resultjson.append(line);
                            }
                            String temp = resultjson.toString();
                            // response is a quoted, escaped JSON string
                            temp = temp.substring(1,temp.length()-1).replace("\\","");

                            ArrayList<String> suggestions = new ArrayList<String>();
                            JSONArray jsonarray = new JSONArray(temp);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jo = jsonarray.getJSONObject(i);
                                // Only the m_n field of each entry is used, and repeated names are
                                // added once, in first-seen order.
                                String name = jo.getString("m_n");
                                if(!suggestions.contains(name))
                                {   suggestions.add(name);  }
                            }

                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();

                        } catch (Exception e) {
                            // On any failure the results stay empty, with count 0, and the
                            // dropdown is invalidated instead of updated.
                            e.printStackTrace();
                        } finally {
                            // The stream and connection are released in finally, so they are
                            // closed whether the parse succeeds or throws.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The adapter reads data in getCount() and getItem(), so replacing it
                    // here, on the UI thread, is what changes the visible suggestions.
                    if (results != null && results.values != null)
                        data = (ArrayList<String>) results.values;
                    // A non-empty result redraws the dropdown; an empty one invalidates it, so no
                    // suggestions are shown for that text.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }
}
