/*
 * Fetches the travel requests of employees reporting to the logged-in email and opens a detail
 * screen for the tapped one. onResume reads the last saved login's email from the local database
 * and calls server_call(1), which GETs the list. The reply fills the shared jsonArray and length
 * fields that the customList adapter reads. Tapping a row passes that row's JSON and the email to
 * Approvaltaf_detail. Because the fetch sits in onResume, the list is fetched again whenever the
 * screen returns to the front, such as after the detail screen closes.
 */
package com.pelvonex.sstravelapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Approval_taf extends AppCompatActivity {

ListView listView;
    String email;
    ProgressDialog progressDialog;
    URL url;
    HttpURLConnection httpURLConnection;
    BufferedReader br;
    StringBuilder sb;
    String s1="";
    /**
     * length is the adapter's row count; it stays 0 until a reply arrives, so no rows show before
     * then.
     */
    int length=0;
    Cursor loginCursor;
    database db;
    Internet_status internetStatus;
    JSONArray jsonArray;
    String tafno,year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_taf);
try {
    listView=findViewById(R.id.list);
    setTitle("Approve TAF");
    internetStatus=new Internet_status(this);
    // The click reads jsonArray at the tapped position, so it relies on the adapter having been
    // built from the same array.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                Intent intent=new Intent(Approval_taf.this,Approvaltaf_detail.class);
                // The row is passed on as a JSON string and rebuilt as a JSONObject by the detail
                // screen.
                intent.putExtra("jsoninfo",jsonArray.getJSONObject(position).toString());
                intent.putExtra("emaildata",email);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });
        }
catch (Exception e){
            e.printStackTrace();
}
    }

    /**
     * Only nos 1 is built: a GET of the reporting-employees URL for the current email, with slot 2
     * (the body) left null.
     */
    public void server_call(final int nos) {
    String[] strings=new String[4];
        if(nos==1) {
            strings[0] = "https://travel-api.example/IpSrvc.svc/reporting_employees/" + email;
            strings[1]="GET";
            strings[3]="PROGRESS";
        }
            Asynch_GET asynch_post = new Asynch_GET(this, new AsynchCallback() {
                @Override
                public void responsecall(String responseText) {
                    if(nos==1) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseText);
                            jsonArray = jsonObject.getJSONArray("emp_list");
                            length=jsonArray.length();
                            // An empty list still gets a new adapter after the toast, so any old
                            // rows are cleared.
                            if(length==0) {
                                Toast.makeText(Approval_taf.this, "Data Not Found", Toast.LENGTH_SHORT).show();
                            }
                            listView.setAdapter(new customList());
                        } catch (Exception e) {
                            // A reply that is not an object with an emp_list array shows the toast
                            // and closes the screen.
                            e.printStackTrace();
                            Toast.makeText(Approval_taf.this, "Data Not Found", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                }

                @Override
                public void exceptioncall(Exception e) {
                    Toast.makeText(Approval_taf.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
                }
            });
            asynch_post.execute(strings);

    }

    class customList extends BaseAdapter{

        @Override
        public int getCount() {
            return length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            convertView=getLayoutInflater().inflate(R.layout.approval_taf_tile,null);

            try {
                // A missing key stops filling at that field; earlier fields keep their values and
                // the row is still returned.
                JSONObject jsonObject=jsonArray.getJSONObject(position);
                TextView tid=convertView.findViewById(R.id.tid);
                tid.setText(jsonObject.getString("tid"));
                TextView travelyr=convertView.findViewById(R.id.travelyr);
                travelyr.setText(jsonObject.getString("yot"));
                TextView ename=convertView.findViewById(R.id.ename);
                ename.setText(jsonObject.getString("emp_name"));
                TextView enos=convertView.findViewById(R.id.enos);
                enos.setText(jsonObject.getString("emp_no"));
                TextView location=convertView.findViewById(R.id.location);
                location.setText(jsonObject.getString("loc_of_vst"));
                TextView nosday=convertView.findViewById(R.id.nosday);
                nosday.setText(jsonObject.getString("no_of_days"));
                TextView advance=convertView.findViewById(R.id.advance);
                advance.setText(jsonObject.getString("adv_amt"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last row of the login table is taken as the current user; column 1 holds the email
        // used in the request URL.
        db=new database(this);
        loginCursor=db.showlogin();
        // With no login row nothing is requested and the list stays as it was.
        if(loginCursor.getCount()!=0) {
            if (loginCursor.moveToLast()) {
                email=loginCursor.getString(1);
                server_call(1);
            }
        }
        // The cursor is closed on both paths once email has been read.
        loginCursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            // Home acts as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
