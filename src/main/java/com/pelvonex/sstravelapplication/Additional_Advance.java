/*
 * Lists advance requests handed in as a JSON array and lets a manager act on each row. Each row's
 * Accept, Reject and Details buttons store a URL in one of the link fields, set linkno and call
 * server_call(1). The Edit button fills jObject and calls server_call(2) to POST it. The reply
 * callback reads the shared linkno, jsonArray and length fields. An accept or reject success
 * reloads the list through link3, a details reply opens LiveTrackingFragment, and a reload
 * replaces jsonArray and resets the adapter, which reads jsonArray and length together.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class Additional_Advance extends AppCompatActivity {
ListView listView;
    /**
     * link1 and link2 come from a row's accept and reject fields, link3 reloads the
     * reporting-employees list for email, and link4 fetches one advance's details; linkno (1 to 4)
     * says which one server_call(1) sends.
     */
    String link1,link2,link3,link4,email;
    ProgressDialog progressDialog;
    URL url;
    HttpURLConnection httpURLConnection;
    BufferedReader br;
    StringBuilder sb;
    String s1;
    /**
     * length mirrors jsonArray.length() and is the adapter's row count, so it is reset each time
     * jsonArray is replaced.
     */
    int length,linkno;
    Internet_status internetStatus;
    JSONArray jsonArray;
    /**
     * Body for the edit POST; the Edit dialog's OK handler sets it just before server_call(2)
     * reads it.
     */
    JSONObject jObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional__advance);
        setTitle("Additional Advance");
        listView=findViewById(R.id.list);
        internetStatus=new Internet_status(this);

        try {
            // The list arrives as a JSON array string in the "json" extra and the manager's
            // address in "email"; both are read once here.
            String data=getIntent().getStringExtra("json");
            email=getIntent().getStringExtra("email");
            link3="https://travel-api.example/IpSrvc.svc/incre_reporting_employees/"+email;
            // If the extra is not a valid JSON array, the exception skips setting the adapter and
            // the list stays empty.
            jsonArray=new JSONArray(data);
            length=jsonArray.length();
            listView.setAdapter(new customList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one request through Asynch_GET: nos 1 is a GET of the URL picked by linkno, nos 2
     * POSTs jObject to the advance change endpoint. Slot 0 holds the URL, 1 the method, 2 the body
     * and 3 a flag, all passed to execute().
     */
    public void server_call(final int nos) {
    String[] strings=new String[4];
        if(nos==1) {
            if(linkno==1){
                strings[0]=link1;
            }
            else if(linkno==2) {
                strings[0] = link2;
            }
            else if(linkno==3){
                strings[0]=link3;
            }
            else if(linkno==4){
                strings[0]=link4;
            }
            strings[1]="GET";
        }
        else if(nos==2){
            strings[0]="https://travel-api.example/IpSrvc.svc/manager_change_advance";
            strings[1]="POST";
            strings[2]=jObject.toString();
            strings[3]="PROGRESS";
        }
            // nos and link are fixed when the request starts, so a later click that changes linkno
            // does not change how this reply is read.
            final int link=linkno;
            Asynch_GET asynch_post = new Asynch_GET(this, new AsynchCallback() {
                @Override
                public void responsecall(String responseText) {
                    try {
                        if(nos==1){
                            // An accept or reject that the server reports as done (either exact
                            // string) switches to link3 and calls server_call again, so the list
                            // is refetched from the server.
                            if(responseText.equals("Response Submitted Successfully!")||responseText.equals("Response Already Successfully!")){
                                linkno=3;
                                server_call(1);
                            }
                            else {
                                // Any other reply is handled by the link captured at call time: 4
                                // shows the details sheet, 3 is the reload whose emp_list replaces
                                // jsonArray and length, and 1 or 2 are shown as text.
                                if(link==4)
                                bottomSheetForLiveScreen(responseText,9);
                                else if(link==3){
                                    JSONObject jsonObject=new JSONObject(responseText);
                                    jsonArray=jsonObject.getJSONArray("emp_list");
                                    length=jsonArray.length();
                                    // A new adapter is set instead of notifying the old one; it
                                    // reads the freshly updated fields.
                                    listView.setAdapter(new customList());
                                }
                                else
                                Toast.makeText(Additional_Advance.this, ""+responseText, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if(nos==2){
                            Toast.makeText(Additional_Advance.this, ""+responseText, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void exceptioncall(Exception e) {
                    // Request failures only show a toast; linkno and the list are left as they
                    // were.
                    Toast.makeText(Additional_Advance.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
                }
            });
            asynch_post.execute(strings);

    }
    /**
     * Opens LiveTrackingFragment with the reply text and mode 9 through the support fragment
     * manager; any exception while building or showing it is printed and swallowed.
     */
    public void bottomSheetForLiveScreen(String data,int nos){
        try {
            LiveTrackingFragment map=new LiveTrackingFragment(data,nos,this,"");
            map.show(getSupportFragmentManager(), map.getTag());}
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Row views read jsonArray by position directly rather than through getItem.
     */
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
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A fresh row is inflated on every call rather than reusing convertView, so each row
            // gets new listeners bound to its own position's JSON object.
            convertView=getLayoutInflater().inflate(R.layout.additional_advance,null);

            try {
                // If any key below is missing, getString throws and the rest of this row's fields
                // and button listeners are not set, though the row is still returned.
                final JSONObject jsonObject=jsonArray.getJSONObject(position);
                TextView tafno=convertView.findViewById(R.id.tafno);
                tafno.setText(jsonObject.getString("taf_no"));
                final TextView empno=convertView.findViewById(R.id.empno);
                empno.setText(jsonObject.getString("emp_no"));
                TextView empname=convertView.findViewById(R.id.empname);
                empname.setText(jsonObject.getString("emp_name"));
                TextView totalamt=convertView.findViewById(R.id.totalamt);
                totalamt.setText(jsonObject.getString("ex_amt"));
                TextView xtraamt=convertView.findViewById(R.id.xtraamt);
                xtraamt.setText(jsonObject.getString("new_amt"));
                final TextView yot=convertView.findViewById(R.id.yot);
                yot.setText(jsonObject.getString("year"));
                TextView reqtime=convertView.findViewById(R.id.reqtime);
                reqtime.setText(jsonObject.getString("count"));
                TextView remark=convertView.findViewById(R.id.remark);
                remark.setText(jsonObject.getString("remark"));
                // tid, yot and empno are final so the Edit dialog's OK handler, which runs later,
                // can read them.
                final String tid=jsonObject.getString("tid");
                Button accept=convertView.findViewById(R.id.accept);
                Button reject=convertView.findViewById(R.id.reject);
                Button details=convertView.findViewById(R.id.detail);
                Button edit=convertView.findViewById(R.id.editadvance);
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The accept URL is read from the row at click time; if the key is
                            // missing the exception is printed and link1 keeps whatever it held
                            // before.
                            link1=jsonObject.getString("accept");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        linkno=1;
                        server_call(1);
                    }
                });

                reject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            link2=jsonObject.getString("reject");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        linkno=2;
                        server_call(1);
                    }
                });

                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Built from the trimmed taf_no and year, e.g. taf_no "17 " and year "
                            // 4" give .../advance_table_approve_page/17/4.
                            link4="https://travel-api.example/IpSrvc.svc/advance_table_approve_page/"+
                                    jsonObject.getString("taf_no").trim()+"/"+jsonObject.getString("year").trim();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        linkno=4;
                        server_call(1);
                    }
                });

                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A two-field dialog is built on each click; nothing is sent on CANCEL.
                        AlertDialog.Builder alert = new AlertDialog.Builder(parent.getContext(), R.style.RoundShapeTheme);
                        LinearLayout lay = new LinearLayout(parent.getContext());
                        lay.setOrientation(LinearLayout.VERTICAL);

                        final EditText ed_input = new EditText(parent.getContext());
                        // The amount field uses the numeric input type; the remark field takes
                        // free text.
                        ed_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        ed_input.setHint("Enter Advance");
                        lay.addView(ed_input);
                        final EditText remark_input = new EditText(parent.getContext());
                        remark_input.setHint("Enter Remarks");
                        lay.addView(remark_input);

                        alert.setTitle("SSTMS");
                        alert.setMessage("Enter Advance");
                        alert.setView(lay);
                        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    // A new body is built on each OK, with the amount trimmed and
                                    // fixed man and type values, then posted by server_call(2),
                                    // whose reply is shown as a toast.
                                    jObject=new JSONObject();
                                    jObject.put("tid",tid);
                                    jObject.put("yot",yot.getText().toString());
                                    jObject.put("emp_no",empno.getText().toString());
                                    jObject.put("mail",email);
                                    jObject.put("remark",remark_input.getText().toString());
                                    jObject.put("amt",ed_input.getText().toString().trim());
                                    jObject.put("man","mgr");
                                    jObject.put("type","edit");
                                    server_call(2);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        alert.show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            // The home (up) button behaves like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
