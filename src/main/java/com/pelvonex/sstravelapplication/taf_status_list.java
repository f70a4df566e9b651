/*
 * Shows TAF status rows for one year, starting from a JSON array passed as the "maindata" intent
 * extra. The user can pick another year, open a row's detail, or delete a row. The shared
 * jsonArray and length fields back the customList adapter, and every refresh replaces both before
 * setting a new adapter. server_call chooses among three GET requests by nos: 1 reloads the list
 * for email, tafno and year; 2 deletes and 3 fetches detail for the row whose tid and yot a tap
 * stored in tafdata and yeardata. A list reply is a JSON object of approval groups, which merge
 * flattens into rows carrying two status labels each.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class taf_status_list extends AppCompatActivity {
    ProgressDialog progressDialog;
    StringBuilder sb;
    BufferedReader br;
    HttpURLConnection httpURLConnection;
    URL url;
    /**
     * The rows currently shown. getView reads tid, purpose, loc_of_vst, no_of_days, adv_amt,
     * remarks, manager1 and manager2 from each row, and a tap reads yot and tid. So the initial
     * "maindata" rows need the same keys that merge produces.
     */
    JSONArray jsonArray;
    /**
     * The adapter's row count. It must equal jsonArray.length(), so every place that replaces
     * jsonArray sets it too.
     */
    int length;
    home_screen hom;
    ListView listView;
    /**
     * tafdata and yeardata hold the tapped row's tid and yot. server_call reads them for the
     * delete and detail requests, so a tap must come before either.
     */
    String maindata,yeardata,tafdata,year,tafno,email,s1="";
    TextView yearstr;
    LinearLayout yr;
    /**
     * year1 is parsed once from the "year" extra and only centres the picker. Confirming a new
     * year does not update it.
     */
    int removeposition,year1;
    Internet_status internetStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taf_status_list);
        try {
            hom=new home_screen();
            internetStatus=new Internet_status(this);
            yearstr=findViewById(R.id.yearstr);
            setTitle("TAF Status");
            maindata = getIntent().getStringExtra("maindata");
            year = getIntent().getStringExtra("year");
            tafno = getIntent().getStringExtra("tafno");
            email = getIntent().getStringExtra("email");
            listView=findViewById(R.id.list);
            yr=findViewById(R.id.yr);
            // The "year" extra must be a decimal year string such as "2024".
            year1=Integer.parseInt(year);
            // If maindata is not JSON array text, the JSONException jumps to the catch below,
            // skipping the tap listener, the year label and its click handler.
            jsonArray=new JSONArray(maindata);
            length=jsonArray.length();
            listView.setAdapter(new customList());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                    try {
                        // The tapped position indexes jsonArray directly, because customList maps
                        // row i to element i.
                        JSONObject json=jsonArray.getJSONObject(i);
                        yeardata=json.getString("yot");
                        tafdata=json.getString("tid");
                        removeposition=i;
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(taf_status_list.this,R.style.RoundShapeTheme);
                        builder.setTitle("SSIPL TMS");
                        builder.setMessage("Choose action to continue.");
                        builder.setPositiveButton("Detail", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Detail requests run only when connectivity is reported. The
                                // tafdata and yeardata set just above pick the row.
                                if (internetStatus.internet_status())
                                    server_call(3);
                                else
                                    Toast.makeText(taf_status_list.this,"Check Interrnet Connectivity",Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Delete asks for confirmation first. Only "Yes" sends server_call(2), and
                        // it does so without a connectivity check.
                        builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(taf_status_list.this, R.style.RoundShapeTheme);
                                builder1.setMessage("Are you sure you wish to delete travel?");
                                builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        server_call(2);
                                    }
                                });
                                builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder1.show();

                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            yearstr.setText(year);
            yr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showYearDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void showYearDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setTitle("Year Picker");
            dialog.setContentView(R.layout.yeardialog);
            Button confirm = dialog.findViewById(R.id.button1);
            Button cancel = dialog.findViewById(R.id.button2);
            final NumberPicker numberPicker = dialog.findViewById(R.id.numberPicker1);
            // Picker range is year1 ± 50; for year1 2024 that is 1974 to 2074, with no wrap.
            numberPicker.setMaxValue(year1+50);
            numberPicker.setMinValue(year1-50);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setValue(year1);
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Label and year are updated before server_call(1), which builds its path from
                    // year. email and tafno keep their intent values.
                    yearstr.setText( String.valueOf(numberPicker.getValue()));
                    year=String.valueOf(numberPicker.getValue());
                    server_call(1);
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    public void server_call(int nos) {
        // params[0] is the request address and params[1] the method; params[2] stays null. A nos
        // other than 1 to 3 leaves all four null.
        String[] params = new String[4];
        if (nos == 1) {
            params[0] = "https://travel-api.example/IpSrvc.svc/taf_list/" + email + "/" + tafno + "/" + year;
            params[1] = "GET";
            params[3] = "PROGRESS";
        }else if (nos==2){
            params[0] = "https://travel-api.example/IpSrvc.svc/delete_taf/" + tafdata + "/" + yeardata;
            params[1] = "GET";
            params[3] = "PROGRESS";
        }else if (nos==3){
            params[0] = "https://travel-api.example/IpSrvc.svc/taf_det_before_app/" + tafdata + "/" + yeardata;
            params[1] = "GET";
            params[3] = "PROGRESS";
        }
        Asynch_GET asynchGET = new Asynch_GET(this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {
                try {
                    if (nos == 1) {
                        // A null list reply only shows a toast, and the previous rows stay.
                        if (response == null) {
                            Toast.makeText(taf_status_list.this,"Data not found",Toast.LENGTH_SHORT).show();
                        }else {
                            JSONObject json=new JSONObject(response);
                            // The merged array is re-parsed from its own text, giving a new array
                            // with the same rows. Then length and a new adapter are set from it.
                            jsonArray=merge(json);
                            jsonArray=new JSONArray(jsonArray.toString());
                            length=jsonArray.length();
                            listView.setAdapter(new customList());
                            // The text "[]" means merge found no rows. The adapter set just above
                            // already has length 0, so the list is cleared as well as the toast
                            // shown.
                            if (jsonArray.toString().trim().equals("[]")){
                                Toast.makeText(taf_status_list.this,"Data Not found",Toast.LENGTH_SHORT).show();
                            }
                        }

                    }else if (nos==2){
                        // Only the exact trimmed reply "deleted" counts as success. It shows
                        // "deleted Successfully" and reloads the list for the current year, so the
                        // removed row disappears. "error" gets a generic message, and any other
                        // reply is shown as is.
                        if (response.trim().equals("deleted")){
                            Toast.makeText(taf_status_list.this,response+" Successfully",Toast.LENGTH_SHORT).show();
                            server_call(1);

                        }else if (response.trim().equals("error")) {
                            Toast.makeText(taf_status_list.this,"Issue in Server",Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(taf_status_list.this,""+response,Toast.LENGTH_SHORT).show();
                        }

                    }else if (nos==3){
                        // Any reply containing "[" is treated as detail data and passed unchanged
                        // to LiveTrackingFragment. Anything else is shown as a toast.
                        if (response.contains("[")) {
                            LiveTrackingFragment liveTrackingFragment=new LiveTrackingFragment(response,7,taf_status_list.this,"");
                            liveTrackingFragment.show(getSupportFragmentManager(),liveTrackingFragment.getTag());

                        }else {
                            Toast.makeText(taf_status_list.this,""+response,Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                Toast.makeText(taf_status_list.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        });
        asynchGET.execute(params);
    }


    /** Merges the approval-state groups of a taf_list reply into one flat array of rows. */
    static JSONArray merge(JSONObject json) {
                            // Reads five groups in a fixed order: await_app, manager_2_await,
                            // manager_1_reject, manager_2_reject, Auto_app_mrg_1. Each group's
                            // rows become objects with the same seven copied fields plus manager1
                            // and manager2 labels fixed by the group. For example, two await_app
                            // rows and one manager_2_reject row give three rows: two "Approval
                            // Pending"/"Approval Pending", then one "Approved"/"Request Denied".
                            JSONArray jsonArray=new JSONArray();
                            //printing data from pending approvals
                            try {
                                // Each group has its own try block. A missing group key, or a row
                                // missing a field, ends only that group; rows it already added
                                // stay, and later groups still run.
                                JSONArray group=json.getJSONArray("await_app");
                                if (group.toString() != null) {
                                    for (int index = 0; index < group.length(); index++) {
                                        JSONObject jsonObject = group.getJSONObject(index);
                                        JSONObject json1=new JSONObject();
                                        // Values are stored as text, so a number 3 becomes "3" and
                                        // a JSON null becomes "null". getView can then read every
                                        // field with getString.
                                        json1.put("tid", jsonObject.get("tid").toString());
                                        json1.put("purpose", jsonObject.get("purpose").toString());
                                        json1.put("loc_of_vst", jsonObject.get("loc_of_vst").toString());
                                        json1.put("no_of_days", jsonObject.get("no_of_days").toString());
                                        json1.put("adv_amt", jsonObject.get("adv_amt").toString());
                                        json1.put("remarks", jsonObject.get("remarks").toString());
                                        // Rows still awaiting approval get "Approval Pending" for
                                        // both levels.
                                        json1.put("manager1", "Approval Pending");
                                        json1.put("manager2", "Approval Pending");
                                        json1.put("yot",jsonObject.get("yot").toString());
                                        jsonArray.put(json1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //from one manager waiting for another manager approve
                            try {
                                JSONArray group=json.getJSONArray("manager_2_await");
                                if (group.toString() != null) {
                                    for (int index = 0; index < group.length(); index++) {
                                        JSONObject jsonObject = group.getJSONObject(index);
                                        JSONObject json1=new JSONObject();
                                        json1.put("tid", jsonObject.get("tid").toString());
                                        json1.put("purpose", jsonObject.get("purpose").toString());
                                        json1.put("loc_of_vst", jsonObject.get("loc_of_vst").toString());
                                        json1.put("no_of_days", jsonObject.get("no_of_days").toString());
                                        json1.put("adv_amt", jsonObject.get("adv_amt").toString());
                                        json1.put("remarks", jsonObject.get("remarks").toString());
                                        // The first manager has approved and the second has not
                                        // yet decided.
                                        json1.put("manager1", "Approved");
                                        json1.put("manager2", "Approval Pending");
                                        json1.put("yot",jsonObject.get("yot").toString());
                                        jsonArray.put(json1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //data from request denied with manager 1
                            try {
                                JSONArray group=json.getJSONArray("manager_1_reject");
                                if (group.toString() != null) {
                                    for (int index = 0; index < group.length(); index++) {
                                        JSONObject jsonObject = group.getJSONObject(index);
                                        JSONObject json1=new JSONObject();
                                        json1.put("tid", jsonObject.get("tid").toString());
                                        json1.put("purpose", jsonObject.get("purpose").toString());
                                        json1.put("loc_of_vst", jsonObject.get("loc_of_vst").toString());
                                        json1.put("no_of_days", jsonObject.get("no_of_days").toString());
                                        json1.put("adv_amt", jsonObject.get("adv_amt").toString());
                                        json1.put("remarks", jsonObject.get("remarks").toString());
                                        // A first-level rejection marks the second level "Not
                                        // Required", since the request never reaches it.
                                        json1.put("manager1", "Request Denied");
                                        json1.put("manager2", "Not Required");
                                        json1.put("yot",jsonObject.get("yot").toString());
                                        jsonArray.put(json1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //from manager 2 with request reject
                            try {
                                JSONArray group=json.getJSONArray("manager_2_reject");
                                if (group.toString() != null) {
                                    for (int index = 0; index < group.length(); index++) {
                                        JSONObject jsonObject = group.getJSONObject(index);
                                        JSONObject json1=new JSONObject();
                                        json1.put("tid", jsonObject.get("tid").toString());
                                        json1.put("purpose", jsonObject.get("purpose").toString());
                                        json1.put("loc_of_vst", jsonObject.get("loc_of_vst").toString());
                                        json1.put("no_of_days", jsonObject.get("no_of_days").toString());
                                        json1.put("adv_amt", jsonObject.get("adv_amt").toString());
                                        json1.put("remarks", jsonObject.get("remarks").toString());
                                        // The first level approved and the second rejected.
                                        json1.put("manager1", "Approved");
                                        json1.put("manager2", "Request Denied");
                                        json1.put("yot",jsonObject.get("yot").toString());
                                        jsonArray.put(json1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //auto approved at manager 1, waiting for manager 2
                            try {
                                JSONArray group=json.getJSONArray("Auto_app_mrg_1");
                                if (group.toString() != null) {
                                    for (int index = 0; index < group.length(); index++) {
                                        JSONObject jsonObject = group.getJSONObject(index);
                                        JSONObject json1=new JSONObject();
                                        json1.put("tid", jsonObject.get("tid").toString());
                                        json1.put("purpose", jsonObject.get("purpose").toString());
                                        json1.put("loc_of_vst", jsonObject.get("loc_of_vst").toString());
                                        json1.put("no_of_days", jsonObject.get("no_of_days").toString());
                                        json1.put("adv_amt", jsonObject.get("adv_amt").toString());
                                        json1.put("remarks", jsonObject.get("remarks").toString());
                                        // These rows show "Auto Approved" at the first level and
                                        // "Approve Pending", spelled as written, at the second.
                                        json1.put("manager1", "Auto Approved");
                                        json1.put("manager2", "Approve Pending");
                                        json1.put("yot",jsonObject.get("yot").toString());
                                        jsonArray.put(json1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return jsonArray;
    }


   /**
    * Reads the activity's jsonArray and length each time it is called. Replacing both and setting
    * a new adapter is what refreshes the list.
    */
   class customList extends BaseAdapter{
       @Override
       public int getCount() {
           return length;
       }

       @Override
       public Object getItem(int i) {
           return null;
       }

       @Override
       public long getItemId(int i) {
           return 0;
       }

       @Override
       public View getView(int i, View view, ViewGroup viewGroup) {
           try {
               // A new row view is inflated for every position, so the recycled view passed in is
               // never reused.
               view=getLayoutInflater().inflate(R.layout.taf_status,null);
               // If any key is missing, the JSONException stops filling at that field. The view is
               // still returned, with the remaining text fields left as the layout set them.
               JSONObject json=jsonArray.getJSONObject(i);
               TextView refno=view.findViewById(R.id.refno);
               refno.setText(json.getString("tid"));

               TextView pur=view.findViewById(R.id.purpose);
               pur.setText(json.getString("purpose"));

               TextView trav=view.findViewById(R.id.travel_loc);
               trav.setText(json.getString("loc_of_vst"));

               TextView days=view.findViewById(R.id.no_of_day);
               days.setText(json.getString("no_of_days"));

               TextView adv=view.findViewById(R.id.advance);
               adv.setText(json.getString("adv_amt"));

               TextView remark=view.findViewById(R.id.remark);
               remark.setText(json.getString("remarks"));

               TextView level1=view.findViewById(R.id.level1);
               level1.setText(json.getString("manager1"));

               TextView level2=view.findViewById(R.id.level2);
               level2.setText(json.getString("manager2"));


           } catch (JSONException e) {
               e.printStackTrace();
           }

           return view;
       }
   }
}
