/*
 * Collects an employee's profile and registers it with the travel service. The employee name, id
 * and password arrive as intent extras. onCreate wires the views and loads the posting locations
 * through server_call(2), and each spinner pick runs server_call(3) to fill in the branch office.
 * All manager fields share AutoCompleteAdapterManager, whose filter fetches matching manager
 * entries over HTTP as the user types. The sign-in button copies the inputs into fields, validates
 * them in check() and posts them with server_call(1); a reply status of "1" stores the login
 * through database and opens home_screen.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class profile extends AppCompatActivity {
    /**
     * Manager inputs take entries of the form name-id from the suggestion list; the _2 fields are
     * optional extra entries for each approver level, revealed through manager_12_lay and
     * manager_22_lay.
     */
    AutoCompleteTextView contact_no,email_id,first_manager,second_manager,first_manager_2,second_manager_2;
    LinearLayout manager_12_lay,manager_22_lay;
    CardView dual_1,dual_2,close_1,close_2;
    Spinner post_loca;
    TextView branch_off,emp_id,emp_name,dob;
    String s1;
    /**
     * Copies of the form values taken when sign-in is pressed; check() and server_call(1) read
     * these copies, while contact, mail and DOB are read straight from their views. postLocation
     * starts empty and changes only in the spinner listener.
     */
    String pwd,postLocation = "",branchOff = "",firstManager = "",secondManager = "",
            empl_name="",empl_id="",firstManagerL2 = "",secondManagerL2 = "",response_data;
    URL url;
    HttpURLConnection httpURLConnection;
    BufferedReader br;
    StringBuilder sb;
    View signin;
    database db;
    Internet_status internetStatus;
    ArrayAdapter<String> dataAdapter;
    /**
     * Backing list of dataAdapter, so refilling it in the branch_list response changes what the
     * spinner shows.
     */
    List<String> branches;
    DatePickerDialog datePickerDialog;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        try{
            setTitle("Profile");
            emp_id = findViewById(R.id.emp_name);
            emp_name = findViewById(R.id.emp_id);
            post_loca = findViewById(R.id.post_location);
            branch_off = findViewById(R.id.branch_office);
            first_manager = findViewById(R.id.first_manager);
            second_manager = findViewById(R.id.second_manager);
            signin = findViewById(R.id.signin);

            first_manager_2 = findViewById(R.id.first_manager_2);
            second_manager_2 = findViewById(R.id.second_manager_2);
            dual_1 = findViewById(R.id.dual_1);
            dual_2 = findViewById(R.id.dual_2);

            close_1 = findViewById(R.id.close_1);
            close_2 = findViewById(R.id.close_2);
            manager_12_lay = findViewById(R.id.manager_12_lay);
            manager_22_lay = findViewById(R.id.manager_22_lay);

            contact_no = findViewById(R.id.contact_no);
            email_id = findViewById(R.id.email_id);
            dob = findViewById(R.id.dob);


            internetStatus = new Internet_status(this);
            // The name, id and pwd extras come from the launching screen; pwd is used here only to
            // be stored by db.login_insert after a successful submit.
            Intent i = getIntent();
            empl_name= i.getStringExtra("name");
            empl_id= i.getStringExtra("id");
            pwd= i.getStringExtra("pwd");
            emp_id.setText(empl_id);
            emp_name.setText(empl_name);

            branches = new ArrayList<String>();

            db = new database(this);
            // One adapter serves all four manager fields, so its list holds whatever the most
            // recent lookup that found names returned, whichever field was typed in.
            AutoCompleteAdapterManager adapter = new AutoCompleteAdapterManager(this,android.R.layout.simple_list_item_1);
            first_manager.setAdapter(adapter);
            second_manager.setAdapter(adapter);
            first_manager_2.setAdapter(adapter);
            second_manager_2.setAdapter(adapter);

            final Calendar c = Calendar.getInstance();
            // One-element arrays let the anonymous date listener write back into values captured
            // from this method; they start at today so the picker opens on the current date.
            final int[] mYear = {c.get(Calendar.YEAR)}; // current year
            final int[] mMonth = {c.get(Calendar.MONTH)}; // current month
            final int[] mDay = {c.get(Calendar.DAY_OF_MONTH)}; // current day
            datePickerDialog = new DatePickerDialog(profile.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            mYear[0] = year;
                            // DatePicker months run from 0 to 11, so one is added before
                            // formatting.
                            mMonth[0] = monthOfYear+1;
                            mDay[0] = dayOfMonth;
                            String month = mMonth[0]+"";
                            String day = mDay[0]+"";
                            // Day and month are padded to two digits, so month index 2 and day 5
                            // give text ending in -03-05, in year-month-day order.
                            if(day.trim().length() == 1){
                                day = "0"+day;
                            }
                            if(month.trim().length() == 1){
                                month = "0"+month;
                            }
                            dob.setText(mYear[0] + "-" + month + "-" + day);
                        }
                    }, mYear[0], mMonth[0], mDay[0]);

            // Creating adapter for spinner
            dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, branches);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // The branch list is requested only when Internet_status reports a connection;
            // otherwise this screen never sets an adapter on the spinner.
            if(internetStatus.internet_status()){
                server_call(2);
            }
            else{
                Toast.makeText(profile.this,"Check Internet Connection!",Toast.LENGTH_SHORT).show();
            }


            signin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copies are refreshed right before check(), which compares them, so each
                    // press rereads every field after edits.
                    branchOff = branch_off.getText().toString().trim();
                    firstManager = first_manager.getText().toString().trim();
                    secondManager = second_manager.getText().toString().trim();
                    firstManagerL2 = first_manager_2.getText().toString().trim();
                    secondManagerL2 = second_manager_2.getText().toString().trim();
                    if(check()){
                        server_call(1);
                    }
                }
            });
            post_loca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every selection, including the Select Branch placeholder, shows the name in
                    // a toast and starts a branch office lookup for it.
                    postLocation  = parent.getItemAtPosition(position).toString();
                    Toast.makeText(profile.this,postLocation+"",Toast.LENGTH_SHORT).show();
                    server_call(3);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // When nothing is selected the placeholder text is stored, which check()
                    // refuses.
                    postLocation = "Select Branch";
                }
            });

            dual_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra manager row is only revealed; its text stays as it was.
                    if(manager_12_lay.getVisibility() != View.VISIBLE){
                        manager_12_lay.setVisibility(View.VISIBLE);
                    }
                }
            });

            dual_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(manager_22_lay.getVisibility() != View.VISIBLE){
                        manager_22_lay.setVisibility(View.VISIBLE);
                    }
                }
            });

            close_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the extra row clears its field, so firstManagerL2 becomes empty and
                    // server_call(1) sends a single id in app1.
                    if(manager_12_lay.getVisibility() == View.VISIBLE){
                        first_manager_2.setText("");
                        manager_12_lay.setVisibility(View.GONE);
                    }
                }
            });

            close_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same for the second approver level: clearing second_manager_2 makes
                    // server_call(1) send a single id in app2.
                    if(manager_22_lay.getVisibility() == View.VISIBLE){
                        second_manager_2.setText("");
                        manager_22_lay.setVisibility(View.GONE);
                    }
                }
            });

            dob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        datePickerDialog.show();

                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });


        }
        catch (Exception ex){
            // Any failure during setup calls db.delete() before logging the stack trace.
            db.delete();
            ex.printStackTrace();
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast that names it. Only
     * the exact placeholder text counts as a missing location. An exception inside the checks
     * still ends in true, after db.delete().
     */
    public boolean check(){
        try{
            if(postLocation.trim().equals("Select Branch")){
                Toast.makeText(profile.this,"Enter Post Location",Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(branchOff.trim().equals("")){
                Toast.makeText(profile.this,"Enter Branch Office",Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(first_manager.getText().toString().trim().equals("")){
                Toast.makeText(profile.this,"Enter First Manager 1",Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(second_manager.getText().toString().trim().equals("")){
                Toast.makeText(profile.this,"Enter Second Manager 1",Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(secondManagerL2.trim().equals(secondManager)){
                Toast.makeText(profile.this,"Both Second Managers are same.",Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(firstManagerL2.trim().equals(firstManager)){
                Toast.makeText(profile.this,"Both first Managers are same.",Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(dob.getText().toString().trim().equals("")){
                Toast.makeText(profile.this,"Enter DOB",Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(contact_no.getText().toString().trim().equals("")){
                Toast.makeText(profile.this,"Enter Contact Number",Toast.LENGTH_SHORT).show();
                return false;
            }
            else if(email_id.getText().toString().trim().equals("") || !email_id.getText().toString().trim().contains("@")){
                Toast.makeText(profile.this,"Enter Mail ID",Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        catch (Exception ex){
            db.delete();
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.signout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sign-out shows a toast and consumes the event; nothing else is cleared here.
        if (item.getItemId() == R.id.signout) {
            Toast.makeText(this, "Sign out!!", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try{
            // Back asks for confirmation instead of leaving. Yes calls finishAffinity, which
            // finishes this activity and those below it in the task that share its affinity; No
            // just closes the dialog.
            AlertDialog.Builder builder=new AlertDialog.Builder(profile.this, R.style.RoundShapeTheme);
            builder.setTitle("Exit Application");
            builder.setMessage("Wish to exit application?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.finishAffinity(profile.this);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { }
            });
            builder.show();

        }
        catch (Exception ex){
            db.delete();
            ex.printStackTrace();
        }

    }

    /**
     * nos picks the request: 1 posts the profile, 2 gets the branch list, and 3 gets the branch
     * office for postLocation. The URL, method, body and the PROGRESS marker go to
     * Asynch_GET.execute, and the reply comes back through AsynchCallback, where the same nos
     * chooses how it is parsed.
     */
    public void server_call(final int nos){
        String urlstring = null,method = null,data = null,progress = null;
        try{
            if(nos == 1){
                String url="https://travel-api.example/IpSrvc.svc/user_profile";
                // The body is a single object wrapped in a JSON array; the approver ids go in app1
                // and app2.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uname",empl_name);
                jsonObject.put("emp_no",empl_id);
                jsonObject.put("post_loc",postLocation);
                jsonObject.put("branch_off",branchOff);
                jsonObject.put("mail",email_id.getText().toString().trim());
                jsonObject.put("mob",contact_no.getText().toString().trim());
                jsonObject.put("dob",dob.getText().toString().trim());
                // Manager entries must look like "name-id". Index 1 after splitting is the id, so
                // "Ravi-E12" gives "E12". A value without "-" throws
                // ArrayIndexOutOfBoundsException, which asks for a manager from the list.
                String firstManagerParts[] = firstManager.split("-");
                String secondManagerParts[] = secondManager.split("-");
                if(!firstManagerL2.trim().equals("")){
                    String firstManagerL2Parts[] = firstManagerL2.split("-");
                    // With an extra manager the two ids are joined with a comma, so Ravi-E12 and
                    // Anu-E40 give app1 E12,E40.
                    jsonObject.put("app1",firstManagerParts[1]+","+firstManagerL2Parts[1]);
                }
                else{
                    jsonObject.put("app1",firstManagerParts[1]);
                }
                if(!secondManagerL2.trim().equals("")){
                    String secondManagerL2Parts[] = secondManagerL2.split("-");
                    jsonObject.put("app2",secondManagerParts[1]+","+secondManagerL2Parts[1]);
                }
                else{
                    jsonObject.put("app2",secondManagerParts[1]);
                }
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
                data = jsonArray.toString();
                method = "POST";
                urlstring = url;
                progress = "PROGRESS";
            }
            else if(nos == 2){
                urlstring = "https://travel-api.example/IpSrvc.svc/branch_list";
                method ="GET";
                progress = "PROGRESS";
            }
            else if(nos == 3){
                // postLocation is URL-encoded as the last path segment, so a name with spaces or
                // slashes stays a single segment.
                urlstring = "https://travel-api.example/IpSrvc.svc/posting_location/"+Uri.encode(postLocation);
                method ="GET";
                progress = "PROGRESS";
            }
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }
        catch (ArrayIndexOutOfBoundsException ex){
            Toast.makeText(profile.this,"Select Manager from list",Toast.LENGTH_SHORT).show();
            return;
        }
        new Asynch_GET(profile.this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {
                try{
                    if(nos == 1){
                        // The reply is a JSON array whose first object carries status; any other
                        // entries are ignored.
                        JSONArray ary = new JSONArray(response);
                        JSONObject jsonObject = ary.getJSONObject(0);
                        String status = jsonObject.getString("status").trim();
                        if(status.trim().equals("1")){
                            String email = jsonObject.getString("email_id").trim();
                            String depart = jsonObject.getString("depart").trim();
                            Intent intent = new Intent(profile.this,home_screen.class);
                            // The login row is stored before home_screen starts, with email and
                            // depart taken from the reply and the name and password from the
                            // intent extras.
                            db.login_insert("1",email,depart,empl_name,pwd);
                            startActivity(intent);
                        }
                        else if(status.trim().equals("0")){
                            Toast.makeText(profile.this,"Email ID not exist",Toast.LENGTH_SHORT).show();
                        }
                        else if(status.trim().equals("error")){
                            Toast.makeText(profile.this,jsonObject.getString("resp").trim(),Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(profile.this,status,Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(nos == 2){
                        // The list is rebuilt from scratch with the placeholder first and names
                        // deduplicated in reply order, so names A, B, A give Select Branch, A, B.
                        branches.clear();
                        branches.add("Select Branch");
                        JSONArray ary = new JSONArray(response);
                        for(int i=0;i<ary.length();i++){
                            JSONObject jsonObject = ary.getJSONObject(i);
                            if(!branches.contains(jsonObject.getString("name"))){
                                branches.add(jsonObject.getString("name"));
                            }
                        }
                        // The adapter is attached only after the list is filled, and this is the
                        // only place it is set on the spinner.
                        post_loca.setAdapter(dataAdapter);
                    }
                    else if(nos == 3){
                        // The whole reply body is shown as the branch office, without JSON
                        // parsing.
                        branch_off.setText(response);
                    }
                }
                catch (Exception ex){
                    // Parse failures are only logged, so the screen stays as it was.
                    ex.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception ex) {
                // Transport failures reported through exceptioncall give the same generic toast
                // for every request type.
                Toast.makeText(profile.this,"Exceptional Issue",Toast.LENGTH_SHORT).show();
            }
        }).execute(urlstring,method,data,progress);
    }

    /**
     * Suggestion adapter whose list is replaced by each filter run that finds names; the filter
     * queries the manager-list endpoint with the typed text.
     */
    class AutoCompleteAdapterManager extends ArrayAdapter<String> implements Filterable {

        private int resource;
        private LayoutInflater inflater;
        private ArrayList<String> data;
        private String server= "https://travel-api.example/IpSrvc.svc/android_manager_list/";

        public AutoCompleteAdapterManager(Context ctx, int resourceId) {
            super(ctx, resourceId);
            resource = resourceId;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // data is set only by a lookup that found names, in publishResults.
            return data == null ? 0 : data.size();
        }

        @Override
        public String getItem(int position) {
            // Positions come from the dropdown, which sizes itself with getCount, so data is
            // non-null whenever there are rows.
            return data.get(position);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on every call. performFiltering runs on the filter's worker
            // thread, so the blocking HTTP call is allowed there, and publishResults runs on the
            // UI thread.
            Filter filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Empty or failed lookups keep the previous names and only invalidate the
                    // view.
                    if (results != null && results.count > 0) {
                        data = (ArrayList<String>) results.values;
                        notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // Null or empty text skips the request and returns results with count 0.
                    if (constraint != null && constraint.length() > 0)    {
                        HttpURLConnection httpURLConnection = null;
                        InputStream is = null;
                        try {
                            // The typed text is appended to the URL as an encoded path segment.
                            httpURLConnection = (HttpURLConnection) new URL(server+Uri.encode(constraint.toString())).openConnection();

                            is = httpURLConnection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            StringBuilder json = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null)
                                json.append(line);

                            // The response is a quoted, escaped JSON string: strip the quotes and backslashes
                            String response = json.toString();
                            // The first and last characters are dropped and every backslash is
                            // removed, so a quoted body holding [{\"m_n\":\"Ravi-E12\"}] becomes a
                            // plain JSON array. A body shorter than two characters throws here and
                            // ends in empty results.
                            String unescaped = response.substring(1,response.length()-1).replace("\\","");
                            List<String> names = new ArrayList<String>();
                            JSONArray jsonArray1 = new JSONArray(unescaped);
                            for(int j=0;j<jsonArray1.length();j++){
                                JSONObject jsonObject = jsonArray1.getJSONObject(j);
                                // Only the m_n values are kept, each name once, in reply order.
                                if(!names.contains(jsonObject.getString("m_n"))) {
                                    names.add(jsonObject.getString("m_n"));
                                }
                            }

                            filterResults.values = names;
                            filterResults.count = names.size();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            // The stream is closed and the connection disconnected whether the
                            // lookup worked or not.
                            try {
                                if (is != null)
                                    is.close();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            if (httpURLConnection != null)
                                httpURLConnection.disconnect();
                        }
                    }
                    return filterResults;
                }
            };
            return filter;
        }
    }
}
