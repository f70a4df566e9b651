/*
 * Shows one travel request passed in as JSON and lets the manager accept, reject, open details or
 * change the advance. Accept, reject and details set out_URL and action before server_call(1) GETs
 * it. The edit-advance dialog builds jObject and calls server_call(2), which POSTs it. The reply
 * callback branches on nos and the shared action field: accept or reject replies are shown and the
 * screen closes, a details reply opens LiveTrackingFragment, and a "Received!" reply to the change
 * updates the shown amount.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Approvaltaf_detail extends AppCompatActivity {
    JSONObject jsonObject,jObject;
    TextView empname,empnos,emploc,empMobil,nosOfDay,advance,yearoftravel,travellocation,tid,accept,reject,detail,editadvance;
    /**
     * acpt and rejct hold the server-supplied accept and reject URLs; chkTaf holds taf_no and
     * decides whether the advance may be changed; year and tafno feed the details URL.
     */
    String jsondata,email,acpt,rejct,year,tafno,chkTaf="";
    String s1="";
    String managr;
    HttpURLConnection httpURLConnection;
    URL url;
    StringBuilder sb;
    BufferedReader br;
    int length,action;
    Internet_status internetStatus;
    /**
     * out_URL is the target of the next GET; input_text keeps the entered amount so the POST reply
     * handler can show it in the advance field.
     */
    String out_URL,input_text;
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approvaltaf_detail);

        try {
            empname=findViewById(R.id.empname);
            empnos=findViewById(R.id.empno);
            emploc=findViewById(R.id.emplocation);
            travellocation=findViewById(R.id.locvisit);
            empMobil=findViewById(R.id.contactNos);
            nosOfDay=findViewById(R.id.nosofdays);
            advance=findViewById(R.id.advance);
            yearoftravel=findViewById(R.id.yrofTravel);
            tid=findViewById(R.id.tid);
            accept=findViewById(R.id.accept);
            reject=findViewById(R.id.reject);
            detail=findViewById(R.id.detail);
            editadvance=findViewById(R.id.editadvance);
            internetStatus=new Internet_status(this);
            setTitle("TAF waiting for Approval");
            jsondata=getIntent().getStringExtra("jsoninfo");
            email=getIntent().getStringExtra("emaildata");
            // The whole setup is in one try: if the extra is not valid JSON or a key is missing,
            // the remaining fields and click listeners are not set.
            jsonObject=new JSONObject(jsondata);
            empname.setText(jsonObject.getString("emp_name"));
            empnos.setText(jsonObject.getString("emp_no"));
            emploc.setText(jsonObject.getString("emp_loc"));
            travellocation.setText(jsonObject.getString("loc_of_vst"));
            empMobil.setText(jsonObject.getString("emp_mob"));
            nosOfDay.setText(jsonObject.getString("no_of_days"));
            yearoftravel.setText(jsonObject.getString("yot"));
            tid.setText(jsonObject.getString("tid"));
            advance.setText(jsonObject.getString("adv_amt"));
            acpt=jsonObject.getString("accept");
            rejct=jsonObject.getString("reject");
            chkTaf=jsonObject.getString("taf_no");
            // Any status containing the digit 1, such as "1" or "10", selects Manager 1; %20 is
            // the URL-encoded space for use in the details path.
            if(jsonObject.getString("status").contains("1"))
                managr="Manager%201";
            else
                managr="Manager%202";

            // These initial values are overwritten when Details is clicked; tafno then gains the
            // manager suffix.
            year=yearoftravel.getText().toString().trim();
            tafno=tid.getText().toString().trim();

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    out_URL=acpt;
                    // action picks the reply handling: 2 shows the reply and closes, 4 updates the
                    // advance, anything else opens the details sheet.
                    action=2;
                    server_call(1);
                }
            });

            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    out_URL=rejct;
                    action=2;
                    server_call(1);
                }
            });

            editadvance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   CreateAlertDialog();

                }
            });

            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For tid "55", status "2", yot "Y" and email "e", the URL ends in
                    // app_taf_details/55_Manager%202/Y/e.
                    tafno = tid.getText().toString().trim()+"_"+managr;
                    year = yearoftravel.getText().toString().trim();
                    out_URL = "https://travel-api.example/IpSrvc.svc/app_taf_details/" + tafno + "/" +
                            year + "/" + email;
                    // action 1 falls to the else branch of the reply handler, which parses a JSON
                    // array.
                    action = 1;
                    server_call(1);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for an amount and a remark, then posts them as a new advance only when an amount was
     * entered and chkTaf is "0"; otherwise a toast explains why nothing was sent.
     */
    public void CreateAlertDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(Approvaltaf_detail.this,R.style.RoundShapeTheme);
        LinearLayout lay=new LinearLayout(Approvaltaf_detail.this);
        lay.setOrientation(LinearLayout.VERTICAL);

        final EditText ed_input=new EditText(Approvaltaf_detail.this);
        ed_input.setInputType(InputType.TYPE_CLASS_NUMBER);
        ed_input.setHint("Enter Advance");
        lay.addView(ed_input);
        final EditText remark_input=new EditText(Approvaltaf_detail.this);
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
                    input_text = ed_input.getText().toString();
                    // An empty amount is rejected before any request is made.
                    if (!input_text.equals("")) {
                        // A taf_no of "0", after trimming, is the only case that allows the
                        // change; any other value shows a toast instead.
                        if(chkTaf.trim().equals("0")) {
                            jObject = new JSONObject();
                            jObject.put("tid", tid.getText().toString());
                            jObject.put("yot", yearoftravel.getText().toString());
                            jObject.put("emp_no", empnos.getText().toString());
                            jObject.put("mail", email);
                            jObject.put("remark", remark_input.getText().toString());
                            jObject.put("amt", input_text.trim());
                            jObject.put("man", "mgr");
                            jObject.put("type","new");
                            server_call(2);
                        }
                        else {
                            Toast.makeText(Approvaltaf_detail.this, "TAF is generated, so advance cannot be edited", Toast.LENGTH_SHORT).show();
                        }
                        }
                    else{
                        Toast.makeText(Approvaltaf_detail.this, "Amount not entered", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        alert.show();
    }

    /**
     * Slot 0 is the URL, 1 the method, 2 the body (POST only) and 3 a flag; all are handed to
     * Asynch_GET, whose callbacks run the reply handling below.
     */
    public void server_call(final int nos) {
        String[] strings = new String[4];
        if (nos == 1) {
            strings[0] = out_URL;
            strings[1] = "GET";
            strings[3] = "PROGRESS";
        }
        else if(nos==2){
            strings[0]="https://travel-api.example/IpSrvc.svc/manager_change_advance";
            strings[1]="POST";
            strings[2]=jObject.toString();
            strings[3]="PROGRESS";
        }
            Asynch_GET asynch_post = new Asynch_GET(this, new AsynchCallback() {
                @Override
                public void responsecall(String responseText) {

                    try {
                        if (nos == 1) {

                            if (action == 2) {
                                Toast.makeText(Approvaltaf_detail.this, responseText, Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (action == 4) {
                                Toast.makeText(Approvaltaf_detail.this, responseText, Toast.LENGTH_SHORT).show();
                            } else {
                                // Action 1 expects a JSON array; a non-array reply throws and is
                                // only printed.
                                jsonArray = new JSONArray(responseText);
                                // The sheet gets mode 5, the application context and the year
                                // stored by the Details click.
                                LiveTrackingFragment map = new LiveTrackingFragment(jsonArray.toString(), 5, getApplicationContext(),year);
                                map.show(getSupportFragmentManager(), map.getTag());
                            }
                        }
                        else if(nos==2){
                            // Only an exact "Received!" reply, ignoring surrounding spaces, puts
                            // the entered amount into the advance field; every reply is also
                            // toasted.
                            if (responseText.trim().equals("Received!"))
                                advance.setText(input_text);
                            Toast.makeText(Approvaltaf_detail.this, responseText, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void exceptioncall(Exception e) {
                    // Failures show a generic toast; the screen and its fields are left as they
                    // were.
                    Toast.makeText(Approvaltaf_detail.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
                }
            });
            asynch_post.execute(strings);
    }
}
