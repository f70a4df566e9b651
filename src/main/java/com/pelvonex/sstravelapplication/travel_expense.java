/*
 * Lists the expense rows of one travel request and lets the user add, edit, view and delete them.
 * onCreate reads the request number, year and email from the launching intent, and server_call(1)
 * loads the rows and the trip dates into the ListView. enter_data opens a form whose spinners and
 * radio groups write shared fields such as purpose_data, type_data, subtraveltype, gstdata,
 * radiodata and fl_sts. Its submit handler checks those fields, builds one row in jsonObject1 and
 * has json_creation wrap it in jsonObjectsave, which server_call(2) posts before a reload.
 * File_conversion turns a picked file into a base64 data URI in urldata, and DownloadingTask saves
 * a row's file to external storage. A new row reads the employee fields from jsonObject, so it
 * needs one successful load first.
 */
package com.pelvonex.sstravelapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class travel_expense extends AppCompatActivity {
    Spinner purpose,type,traveltype;
    /**
     * Labels above the form fields. The type spinner rewrites them, and an asterisk marks the
     * fields the chosen type expects the user to fill.
     */
    TextView loc,frm,too,amt,invo,selectdate,day2;
    EditText othertype,otherspurpose,remarks,amount,invoice,gstno,nosdays;
    AutoCompleteTextView location,from_data,to_data;
    Button upload,submit;
    ListView listView;
    View add;
    /**
     * flagdata is "new" or "edit" and picks both the submit path and the header that json_creation
     * builds. purpose_data and type_data hold the bare spinner labels. urldata holds the picked
     * file's data URI, or the stored fl_name while a row is being edited. table, id and fl_sts
     * describe the edited row for the server.
     */
    String jsondata="",purpose_data="",type_data="",email,urldata="",flagdata="",table="",id="",fl_sts="";
    /**
     * Row count taken from the "exp_c" field of the last load. Its only use here is to show a
     * toast when it is zero.
     */
    int count=0;
    ArrayAdapter arrayAdapter_purpose,arrayAdapter_type,arrayAdapter_traveltype;
    Uri uri;
    JSONArray jsonArray;
    /**
     * Date picker state. month is 0-based when it is passed to the dialog and 1-based after a date
     * has been picked.
     */
    int year1, month, day1;
    String select_year;
    /**
     * jsonObject holds the whole last statement response, which json_creation reads for a new row.
     * jsonObject1 holds the single row that the form is submitting.
     */
    JSONObject jsonObject,jsonObject1;
    /**
     * Request body that server_call(2) posts. json_creation rebuilds it on every submit.
     */
    JSONObject jsonObjectsave;
    String taf_no_data;
    RadioButton gstyes,gstnot;
    int length=0;
    LinearLayout doc_upload;
    List<String> purpose_list = new ArrayList<>();
    List<String> type_list = new ArrayList<>();
    List<String> traveltype_list = new ArrayList<>();
    /**
     * Rows from the latest load. Each row is built from the JSON text of one "exp_det" element.
     * The list is handed to MyListAdapter, which also stores it as datalist.
     */
    List<demo_class> information_list = new ArrayList<demo_class>();
    int position1=0;
    /**
     * Position of the row being edited. It is set by the row's edit button and read by enter_data
     * when flagdata is "edit".
     */
    int index=0;
    /**
     * from_datestr and to_datestr are the trip bounds in yyyy-MM-dd from the last load, and
     * datefunction limits the picker to them. datestr is the last picked date. subtraveltype is
     * the travel mode chosen for "Travel Tickets-".
     */
    String datestr, from_timestr = "", to_datestr = "", to_timestr = "", from_datestr = "",subtraveltype="";
    URL url;
    /**
     * Each lock is the string "open" or "close". radiodata holds the label of the chosen document
     * option, and gstdata holds "Yes" or "No" from the GST radio group or from the edited row.
     */
    String purpose_lock = "",type_lock="",lock2="",gst_lock="",radiodata="",gstdata="",gstinfo="";
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Bitmap bitmap = null;
    /**
     * mimeType and name describe the most recently picked file and are read by File_conversion.
     * fname is the file name of the row last opened in viewtravel, and DownloadingTask uses it.
     */
    String mimeType = "", name = "",fname="";
    Internet_status internetStatus;
    /**
     * The list that the current adapter was built from. Edit, view and delete all index into it by
     * row position, so it must be the same list that is displayed.
     */
    List<demo_class> datalist = new ArrayList<>();
    /**
     * Delete URL of a row. getView overwrites it for every row it draws, so the delete button sets
     * it again from its own row before confirming.
     */
    String urlinfo="";
    /**
     * Returned by File_conversion when the read succeeds. Its non-null value is what tells
     * onPostExecute that the file was read.
     */
    String response_data="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_expense);
        setTitle("Travel Expense Detail");
        internetStatus=new Internet_status(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Option lists for the three spinners. The spinners report a position that is looked up in
        // these lists, and edit mode finds the position again with indexOf, so labels must match
        // stored values exactly. Labels ending in "-" get a suffix appended before they are sent.
        purpose_list.add("Customer Visit");
        purpose_list.add("Service Visit");
        purpose_list.add("Exhibition");
        purpose_list.add("For Conference");
        purpose_list.add("For Training");
        purpose_list.add("Branch Visit");
        purpose_list.add("Others-");
        type_list.add("Hotel");
        type_list.add("Taxi/Local Conveyance");
        type_list.add("Service Report");
        type_list.add("Food");
        type_list.add("Consumables");
        type_list.add("Travel Tickets-");
        type_list.add("Others-");
        // Travel modes. Submit appends the chosen one after "Travel Tickets-", giving for example
        // "Travel Tickets-FLIGHT".
        traveltype_list.add("BUS");
        traveltype_list.add("TRAIN");
        traveltype_list.add("TRAIN OWN");
        traveltype_list.add("FLIGHT");
        traveltype_list.add("CAR OWN");
        traveltype_list.add("COMPANY VEHICLE");
        listView=findViewById(R.id.list);
        add=findViewById(R.id.add);
        try {
            jsonArray=new JSONArray();
            // Extras from the launching intent. They identify the request, and they go into the
            // load URL and into the header of a new row.
            taf_no_data=getIntent().getStringExtra("taf_no_data");
            select_year=getIntent().getStringExtra("select_year");
            email=getIntent().getStringExtra("email");
            // The statement is loaded when at least one of the two extras is present.
            // server_call(1) fills the list and the trip dates that the date picker needs.
            if(taf_no_data!=null ||select_year!=null)
            {
                // The path segments are, in order, the request number, the year and the email. The
                // same URL is rebuilt after a delete so that the list can be reloaded.
                out_URL ="https://travel.example/IpSrvc.svc/taf_details_statement_new/" +taf_no_data+"/"+select_year+"/"+email;
                server_call(1);
            }
            // flagdata must be set before enter_data runs, because enter_data decides from it
            // whether to prefill the form from a stored row.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flagdata="new";
                    enter_data();
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new form dialog on every call and points the activity's view fields at its widgets.
     * Every listener and the submit handler therefore act on the dialog opened most recently. In
     * edit mode the form is prefilled from datalist at index. Submit validates the input, builds
     * the row and posts it through json_creation and server_call(2).
     */
    public void enter_data()
    {
        try {
            Dialog dialog=new Dialog(this);
            dialog.setContentView(R.layout.travel_expense);
            purpose=dialog.findViewById(R.id.purpose);
            type=dialog.findViewById(R.id.type);
            from_data=dialog.findViewById(R.id.from);
            to_data=dialog.findViewById(R.id.to);
            nosdays=dialog.findViewById(R.id.day);
            selectdate=dialog.findViewById(R.id.date);
            location=dialog.findViewById(R.id.location);
            invoice=dialog.findViewById(R.id.invoice);
            amount=dialog.findViewById(R.id.amount);
            remarks=dialog.findViewById(R.id.remark);
            submit=dialog.findViewById(R.id.submit);
            upload=dialog.findViewById(R.id.upload);
            otherspurpose=dialog.findViewById(R.id.otherspurpose);
            othertype=dialog.findViewById(R.id.othertype);
            traveltype=dialog.findViewById(R.id.traveltype);
            RadioGroup docgrp=dialog.findViewById(R.id.batchgrp);
            doc_upload=dialog.findViewById(R.id.doc_upload);
            gstno=dialog.findViewById(R.id.gstno);
            RadioGroup gstgrp=dialog.findViewById(R.id.gstgrp);
            gstyes=dialog.findViewById(R.id.gstyes);
            gstnot=dialog.findViewById(R.id.gstnot);
            frm=dialog.findViewById(R.id.frm);
            too=dialog.findViewById(R.id.too);
            loc=dialog.findViewById(R.id.loc);
            invo=dialog.findViewById(R.id.invo);
            amt=dialog.findViewById(R.id.amt);
            day2=dialog.findViewById(R.id.day2);

            // The reason boxes and the travel mode spinner start hidden. Only the "Others-" and
            // "Travel Tickets-" selections show them.
            otherspurpose.setVisibility(View.GONE);
            othertype.setVisibility(View.GONE);
            traveltype.setVisibility(View.GONE);

            // One suggestion adapter serves all three place fields.
            AutoCompleteAdapter autoCompleteAdapter=new AutoCompleteAdapter(travel_expense.this, android.R.layout.simple_list_item_1);
            from_data.setAdapter(autoCompleteAdapter);
            to_data.setAdapter(autoCompleteAdapter);
            location.setAdapter(autoCompleteAdapter);

            arrayAdapter_purpose = new ArrayAdapter<String>(travel_expense.this, R.layout.support_simple_spinner_dropdown_item, purpose_list);
            purpose.setAdapter(arrayAdapter_purpose);

            arrayAdapter_traveltype = new ArrayAdapter<String>(travel_expense.this, R.layout.support_simple_spinner_dropdown_item, traveltype_list);
            traveltype.setAdapter(arrayAdapter_traveltype);

            arrayAdapter_type = new ArrayAdapter<String>(travel_expense.this, R.layout.support_simple_spinner_dropdown_item, type_list);
            type.setAdapter(arrayAdapter_type);

            // Asks for read permission, then opens the system picker for any file type without
            // waiting for the answer. The result arrives in onActivityResult with request code 7.
            upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isStoragePermissionGranted();
                    Intent i=new Intent(Intent.ACTION_GET_CONTENT);
                    i.setType("*/*");
                    startActivityForResult(i,7);
                }
            });

            purpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each selection resets purpose_data to the bare label. Submit appends the
                    // reason text to a copy, so purpose_data keeps the label.
                    purpose_data=purpose_list.get(i);
                    if(purpose_data.trim().equals("Others-")) {
                        otherspurpose.setVisibility(View.VISIBLE);
                    }else{
                        otherspurpose.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    purpose_data=purpose_list.get(0);
                }
            });

            // This spinner is visible only while the type is "Travel Tickets-". Its choice is read
            // only on that submit branch.
            traveltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    subtraveltype=traveltype_list.get(i);
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    subtraveltype=traveltype_list.get(0);
                }
            });

            // Each type decides which of location, from and to are fixed at "NA" and locked, and
            // relabels the fields. For example, "Taxi/Local Conveyance" sets location to "NA" and
            // clears from and to only when both still hold "NA", so places the user typed under
            // another type survive the switch.
            type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    type_data=type_list.get(i);
                    // Hotel has no route, so from and to become "NA" and locked, while location
                    // must be entered.
                    if(type_data.trim().equals("Hotel")) {
                        from_data.setText("NA");
                        to_data.setText("NA");
                        // The location is cleared only when it holds the "NA" left by a previous
                        // type, so a location the user typed stays.
                        if(location.getText().toString().trim().equals("NA"))
                        {
                            location.setText("");
                        }
                        location.setFocusableInTouchMode(true);
                        from_data.setFocusable(false);
                        to_data.setFocusable(false);
                        nosdays.setFocusableInTouchMode(true);
                        amount.setFocusableInTouchMode(true);
                        invoice.setFocusableInTouchMode(true);
                        othertype.setVisibility(View.GONE);
                        traveltype.setVisibility(View.GONE);
                        frm.setText("From");
                        too.setText("To");
                        loc.setText("Location*");
                        invo.setText("Invoice/PNR no.*");
                        amt.setText("Amount*");
                        day2.setText("Days*");
                    }else if(type_data.trim().equals("Taxi/Local Conveyance")){
                        location.setText("NA");
                        location.setFocusable(false);
                        if(from_data.getText().toString().trim().equals("NA") &&to_data.getText().toString().trim().equals("NA"))
                        {
                            from_data.setText("");
                            to_data.setText("");
                        }
                        from_data.setFocusableInTouchMode(true);
                        to_data.setFocusableInTouchMode(true);
                        nosdays.setFocusableInTouchMode(true);
                        amount.setFocusableInTouchMode(true);
                        invoice.setFocusableInTouchMode(true);
                        othertype.setVisibility(View.GONE);
                        traveltype.setVisibility(View.GONE);
                        frm.setText("From*");
                        too.setText("To*");
                        loc.setText("Location");
                        invo.setText("Invoice/PNR no.*");
                        amt.setText("Amount*");
                        day2.setText("Days*");
                    }else if(type_data.trim().equals("Food")){
                        from_data.setText("NA");
                        to_data.setText("NA");
                        if(location.getText().toString().trim().equals("NA"))
                        {
                            location.setText("");
                        }
                        location.setFocusableInTouchMode(true);
                        from_data.setFocusable(false);
                        to_data.setFocusable(false);
                        nosdays.setFocusableInTouchMode(true);
                        amount.setFocusableInTouchMode(true);
                        invoice.setFocusableInTouchMode(true);
                        othertype.setVisibility(View.GONE);
                        traveltype.setVisibility(View.GONE);
                        frm.setText("From");
                        too.setText("To");
                        loc.setText("Location*");
                        invo.setText("Invoice/PNR no.*");
                        amt.setText("Amount*");
                        day2.setText("Days*");
                    }else if(type_data.trim().equals("Travel Tickets-")){
                        if(from_data.getText().toString().trim().equals("NA") &&to_data.getText().toString().trim().equals("NA"))
                        {
                            from_data.setText("");
                            to_data.setText("");
                        }
                        from_data.setFocusableInTouchMode(true);
                        to_data.setFocusableInTouchMode(true);
                        location.setText("NA");
                        location.setFocusable(false);
                        nosdays.setFocusableInTouchMode(true);
                        amount.setFocusableInTouchMode(true);
                        invoice.setFocusableInTouchMode(true);
                        othertype.setVisibility(View.GONE);
                        traveltype.setVisibility(View.VISIBLE);
                        frm.setText("From*");
                        too.setText("To*");
                        loc.setText("Location");
                        amt.setText("Amount*");
                        day2.setText("Days*");
                    }else if(type_data.trim().equals("Consumables")){
                        location.setText("NA");
                        from_data.setText("NA");
                        to_data.setText("NA");
                        frm.setText("From");
                        too.setText("To");
                        loc.setText("Location");
                        invo.setText("Invoice/PNR no.*");
                        amt.setText("Amount*");
                        day2.setText("Days*");
                        location.setFocusable(false);
                        from_data.setFocusable(false);
                        to_data.setFocusable(false);
                        nosdays.setFocusableInTouchMode(true);
                        amount.setFocusableInTouchMode(true);
                        invoice.setFocusableInTouchMode(true);
                        othertype.setVisibility(View.GONE);
                        traveltype.setVisibility(View.GONE);
                    }else if(type_data.trim().equals("Others-")){
                        location.setText("NA");
                        from_data.setText("NA");
                        to_data.setText("NA");
                        location.setFocusable(false);
                        from_data.setFocusable(false);
                        to_data.setFocusable(false);
                        nosdays.setFocusableInTouchMode(true);
                        amount.setFocusableInTouchMode(true);
                        invoice.setFocusableInTouchMode(true);
                        othertype.setVisibility(View.VISIBLE);
                        traveltype.setVisibility(View.GONE);
                        frm.setText("From");
                        too.setText("To");
                        loc.setText("Location");
                        invo.setText("Invoice/PNR no.*");
                        amt.setText("Amount*");
                        day2.setText("Days*");
                    }else if(type_data.trim().equals("Service Report")){
                        location.setText("NA");
                        from_data.setText("NA");
                        to_data.setText("NA");
                        nosdays.setText("0");
                        amount.setText("0");
                        invoice.setText("NA");
                        location.setFocusable(false);
                        from_data.setFocusable(false);
                        to_data.setFocusable(false);
                        nosdays.setFocusable(false);
                        amount.setFocusable(false);
                        invoice.setFocusable(false);
                        othertype.setVisibility(View.GONE);
                        traveltype.setVisibility(View.GONE);
                        frm.setText("From");
                        too.setText("To");
                        loc.setText("Location");
                        invo.setText("Invoice/PNR no.");
                        amt.setText("Amount");
                        day2.setText("Days");
                    }
                }
                // With nothing selected the type falls back to the first entry ("Hotel") and its
                // place handling.
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    type_data=type_list.get(0);
                    from_data.setText("NA");
                    to_data.setText("NA");
                    if(location.getText().toString().trim().equals("NA"))
                    {
                        location.setText("");
                    }
                    location.setFocusableInTouchMode(true);
                    from_data.setFocusable(false);
                    to_data.setFocusable(false);
                }
            });

            // The date field opens a picker that is limited to the trip dates from the last load.
            selectdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datefunction();
                }
            });
            if(flagdata.trim().equals("edit")) {
                // Reads the tapped row's stored JSON. The keys read below must all exist, or the
                // JSONException ends the prefill.
                JSONObject jsonObject2 = new JSONObject(datalist.get(index).getdata().trim());

                // A stored purpose such as "Others-Audit" is split back into its parts: the reason
                // box gets "Audit" and the spinner moves to "Others-" at index 6.
                if(jsonObject2.getString("pur").contains("Others-")) {
                    String reason=jsonObject2.getString("pur").replace("Others-","");
                    otherspurpose.setText(reason);
                    otherspurpose.setVisibility(View.VISIBLE);
                    purpose.setSelection(purpose_list.indexOf("Others-"));
                }else
                {
                    purpose.setSelection(purpose_list.indexOf(jsonObject2.getString("pur")));
                }

                if(jsonObject2.getString("ty").contains("Others-")) {
                    String reason=jsonObject2.getString("ty").replace("Others-","");
                    othertype.setText(reason);
                    othertype.setVisibility(View.VISIBLE);
                    type.setSelection(type_list.indexOf("Others-"));
                }else if(jsonObject2.getString("ty").contains("Travel Tickets-")) {
                    String travel_type=jsonObject2.getString("ty").replace("Travel Tickets-","");
                    traveltype.setSelection(traveltype_list.indexOf(travel_type));
                    traveltype.setVisibility(View.VISIBLE);
                    type.setSelection(type_list.indexOf("Travel Tickets-"));
                }else
                {
                    type.setSelection(type_list.indexOf(jsonObject2.getString("ty")));
                }

                selectdate.setText(jsonObject2.getString("date"));
                location.setText(jsonObject2.getString("loc"));
                from_data.setText(jsonObject2.getString("from"));
                to_data.setText(jsonObject2.getString("to"));
                remarks.setText(jsonObject2.getString("remark"));
                invoice.setText(jsonObject2.getString("inv"));
                amount.setText(jsonObject2.getString("amt"));
                nosdays.setText(jsonObject2.getString("day"));
                // While editing, urldata holds the stored file name. Only the "Change Document
                // File" path sends urldata, after a new pick has replaced it.
                urldata = jsonObject2.getString("fl_name");
                // Both values go into the edit header that json_creation builds, and they tell the
                // server which stored row to update.
                table=jsonObject2.getString("table");
                id=jsonObject2.getString("id");
                // In edit mode the document option group is shown and the upload area stays hidden
                // until "Change Document File" is chosen.
                docgrp.setVisibility(View.VISIBLE);
                doc_upload.setVisibility(View.GONE);
                // "NA" in the gst field means the row has no GST number. Any other value counts as
                // a number and selects "Yes".
                if(!jsonObject2.getString("gst").trim().equals("NA"))
                {
                    gstno.setText(jsonObject2.getString("gst").trim());
                    gstno.setVisibility(View.VISIBLE);
                    gstyes.setChecked(true);
                    gstnot.setChecked(false);
                    gstdata="Yes";
                }else if(jsonObject2.getString("gst").trim().equals("NA")){
                    gstyes.setChecked(false);
                    gstnot.setChecked(true);
                    gstno.setText("NA");
                    gstdata="No";
                }
            }
            // gstdata changes through this listener, or from the row being edited above. Submit
            // opens gst_lock only when gstdata is "Yes" or "No".
            gstgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The checked button is found by id inside this dialog and its label decides
                    // the branch. Labels must equal "Yes" and "No" exactly.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton=dialog.findViewById(selectedId);
                    gstdata=radioButton.getText().toString().trim();
                    if(gstdata.trim().equals("Yes"))
                    {
                        gstno.setVisibility(View.VISIBLE);
                        // Choosing "Yes" empties the number so that submit's 15-character rule
                        // applies to a fresh entry. "No" stores "NA", which passes the empty
                        // check.
                        gstno.setText("");
                    }else if(gstdata.trim().equals("No"))
                    {
                        gstno.setVisibility(View.GONE);
                        gstno.setText("NA");
                    }
                }
            });
            // The chosen option becomes fl_sts in the edit header: "same", "remove" or "change".
            // Only "change" shows the upload area for a new file.
            docgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton=dialog.findViewById(selectedId);
                    radiodata=radioButton.getText().toString().trim();
                    if(radiodata.trim().equals("Same Document File")){
                        fl_sts="same";
                        doc_upload.setVisibility(View.GONE);
                    }else if(radiodata.trim().equals("Remove Document File")){
                        fl_sts="remove";
                        doc_upload.setVisibility(View.GONE);
                    }else if(radiodata.trim().equals("Change Document File")){
                        fl_sts="change";
                        doc_upload.setVisibility(View.VISIBLE);
                    }
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // All locks are closed again on every tap. purpose_lock covers the purpose,
                        // type_lock the type and gst_lock the GST, and each is reopened only by its own
                        // check below.
                        purpose_lock="close";
                        type_lock="close";
                        lock2="close";
                        gst_lock="close";
                        // The reason and the travel type are appended to copies, so a tap that a
                        // later check refuses leaves nothing behind for the next tap.
                        String pur_data=purpose_data,ty_data=type_data;
                        if(purpose_data.trim().equals("Others-"))
                        {
                            if (!otherspurpose.getText().toString().trim().equals("")) {
                                // Every free-text field is refused if it contains an apostrophe.
                                // json_creation repeats the check on the whole assembled body.
                                boolean spl_char=otherspurpose.getText().toString().contains("'");
                                if(!spl_char) {
                                    pur_data = purpose_data + otherspurpose.getText().toString();
                                    purpose_lock = "open";
                                }else{
                                    purpose_lock="close";
                                    Toast.makeText(travel_expense.this, "Remove Apostrophe(') in Purpose Others", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                purpose_lock="close";
                                Toast.makeText(travel_expense.this,"For purpose enter reason",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            purpose_lock="open";
                        }
                        if(type_data.trim().equals("Others-"))
                        {
                            if (!othertype.getText().toString().trim().equals("")) {
                                boolean spl_char=othertype.getText().toString().contains("'");
                                if(!spl_char) {
                                    ty_data = type_data + othertype.getText().toString();
                                    type_lock = "open";
                                }else{
                                    type_lock="close";
                                    Toast.makeText(travel_expense.this, "Remove Apostrophe(') in Type Others", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                type_lock="close";
                                Toast.makeText(travel_expense.this,"For type enter reason",Toast.LENGTH_SHORT).show();
                            }
                        }else if(type_data.trim().equals("Travel Tickets-")) {
                            // The type becomes the label plus the mode, for example "Travel
                            // Tickets-" and "BUS" give "Travel Tickets-BUS".
                            ty_data = type_data + subtraveltype;
                            type_lock = "open";
                        }else{
                            type_lock="open";
                        }

                        if(gstdata.trim().equals("Yes"))
                        {
                            // Only the trimmed length is tested: 15 characters open the lock and
                            // 14 or 16 do not.
                            if(gstno.getText().toString().trim().length()==15)
                            {
                                gst_lock="open";
                            }else{
                                Toast.makeText(travel_expense.this, "GST No. must be 15 Digits", Toast.LENGTH_SHORT).show();
                            }
                        }else if(gstdata.trim().equals("No"))
                        {
                            gst_lock="open";
                        }

                        // The checks run in a fixed order and stop at the first empty field, so
                        // each tap shows at most one such toast. The date counts as empty while it
                        // still shows "Select Date".
                        if (!from_data.getText().toString().trim().equals("")) {
                            if (!to_data.getText().toString().trim().equals("")) {
                                if (!nosdays.getText().toString().trim().equals("")) {
                                    if (!selectdate.getText().toString().trim().equals("Select Date")) {
                                        if (!location.getText().toString().trim().equals("")) {
                                            if (!invoice.getText().toString().trim().equals("")) {
                                                if (!amount.getText().toString().trim().equals("")) {
                                                    if (!gstno.getText().toString().trim().equals("")) {

                                                        // If any lock is still closed nothing more happens
                                                        // on this tap. The toast from the failed check is
                                                        // the only feedback.
                                                        if(purpose_lock.equals("open") && type_lock.equals("open") && gst_lock.equals("open")) {

                                                        // The apostrophe checks go in the order location,
                                                        // to, from, invoice and remarks, and the first match
                                                        // reports its field.
                                                        boolean spl_char = location.getText().toString().contains("'");
                                                        if (!spl_char) {
                                                            spl_char = to_data.getText().toString().contains("'");
                                                            if (!spl_char) {
                                                                spl_char = from_data.getText().toString().contains("'");
                                                                if (!spl_char) {
                                                                    spl_char = invoice.getText().toString().contains("'");
                                                                    if (!spl_char) {
                                                                        spl_char = remarks.getText().toString().contains("'");
                                                                        if (!spl_char) {
                                                                            try {
                                                                                jsonObject1 = new JSONObject();
                                                                                jsonObject1.put("date", selectdate.getText().toString().trim());
                                                                                jsonObject1.put("pur", pur_data);
                                                                                jsonObject1.put("ty", ty_data);
                                                                                jsonObject1.put("loc", location.getText().toString().trim());
                                                                                jsonObject1.put("from", from_data.getText().toString().trim());
                                                                                jsonObject1.put("to", to_data.getText().toString().trim());
                                                                                // An empty remark is sent as "NA", the same
                                                                                // placeholder the other fields use.
                                                                                if (!remarks.getText().toString().trim().equals("")) {
                                                                                    jsonObject1.put("remark", remarks.getText().toString().trim());
                                                                                } else {
                                                                                    jsonObject1.put("remark", "NA");
                                                                                }
                                                                                jsonObject1.put("inv", invoice.getText().toString().trim());
                                                                                jsonObject1.put("amt", amount.getText().toString().trim());
                                                                                jsonObject1.put("day", nosdays.getText().toString().trim());
                                                                                jsonObject1.put("gst", gstno.getText().toString().trim());
                                                                                if (flagdata.trim().equals("new")) {

                                                                                    // The button label tells whether a file was picked.
                                                                                    // If it still reads "UPLOAD FILE" the row is sent
                                                                                    // with "NA" for both file fields.
                                                                                    if (upload.getText().toString().trim().equals("UPLOAD FILE")) {
                                                                                        jsonObject1.put("fl_name", "NA");
                                                                                        jsonObject1.put("url", "NA");
                                                                                    }else{
                                                                                        jsonObject1.put("fl_name", upload.getText().toString());
                                                                                        jsonObject1.put("url", urldata);
                                                                                    }

                                                                                    // The target is stored in the url field because
                                                                                    // server_call(2) reads it from there.
                                                                                    url = new URL("https://travel.example/IpSrvc.svc/inward_expense_statement_files");
                                                                                    // json_creation returns false only when the
                                                                                    // assembled body contains an apostrophe. In that
                                                                                    // case the dialog stays open so the user can correct
                                                                                    // it.
                                                                                    if (json_creation()) {
                                                                                        server_call(2);
                                                                                        dialog.dismiss();
                                                                                    }
                                                                                }else if(flagdata.trim().equals("edit")){

                                                                                    // An edit requires a document option. radiodata is
                                                                                    // cleared after posting, so the next edit must
                                                                                    // choose again.
                                                                                    if(!radiodata.trim().equals("")) {
                                                                                        url = new URL("https://travel.example/IpSrvc.svc/inward_edit_statement");
                                                                                        // For "Same" and "Remove" the file fields are "NA".
                                                                                        // The server tells the two apart by fl_sts in the
                                                                                        // header.
                                                                                        if(radiodata.trim().equals("Remove Document File") || radiodata.trim().equals("Same Document File")) {
                                                                                            jsonObject1.put("fl_name", "NA");
                                                                                            jsonObject1.put("url", "NA");
                                                                                            if (json_creation()) {
                                                                                                server_call(2);
                                                                                                dialog.dismiss();
                                                                                            }
                                                                                            radiodata="";
                                                                                        }else if(radiodata.trim().equals("Change Document File")){
                                                                                            // "Change" requires a newly picked file. The label
                                                                                            // still reading "UPLOAD FILE" means nothing was
                                                                                            // picked, and the edit is refused.
                                                                                            if (!upload.getText().toString().trim().equals("UPLOAD FILE")) {
                                                                                                jsonObject1.put("fl_name", upload.getText().toString());
                                                                                                jsonObject1.put("url", urldata);
                                                                                                if (json_creation()) {
                                                                                                    server_call(2);
                                                                                                    dialog.dismiss();
                                                                                                }
                                                                                                radiodata="";
                                                                                            } else {
                                                                                                Toast.makeText(travel_expense.this, "File Not Uploaded", Toast.LENGTH_SHORT).show();
                                                                                            }
                                                                                        }
                                                                                    }else{
                                                                                        Toast.makeText(travel_expense.this,"Select Document Option",Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                }
                                                                            } catch (JSONException | MalformedURLException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(travel_expense.this, "Remove Apostrophe(') in Remarks", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else {
                                                                        Toast.makeText(travel_expense.this, "Remove Apostrophe(') in Invoice/PNR no.", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } else {
                                                                    Toast.makeText(travel_expense.this, "Remove Apostrophe(') in From location", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                Toast.makeText(travel_expense.this, "Remove Apostrophe(') in To location", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(travel_expense.this, "Remove Apostrophe(') in Location", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    } else {
                                                        Toast.makeText(travel_expense.this, "Enter GST No.", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(travel_expense.this, "Enter Amount", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(travel_expense.this, "Enter Invoice", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(travel_expense.this, "Enter Location", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(travel_expense.this, "Select Date", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(travel_expense.this, "Enter No. of Days", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(travel_expense.this, "Enter To Date", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(travel_expense.this, "Enter From Date", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==7 && resultCode==RESULT_OK) {
            try {
                uri = data.getData();
                mimeType=getContentResolver().getType(uri);
                // The name is the last segment of the Uri path, which for content Uris may carry
                // no extension. That is why each test also checks the MIME type.
                name = new File(uri.getPath()).getName();
                // This branch is taken when neither the name nor the MIME type marks the file as
                // an image.
                if(!name.contains(".jpg") && !name.contains(".jpeg") && !name.contains(".png") && !mimeType.trim().equals("image/jpeg") && !mimeType.trim().equals("image/png") && !mimeType.trim().equals("image/jpg")) {
                    if(name.contains(".pdf") || mimeType.trim().equals("application/pdf")) {
                        Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
                        new File_conversion().execute();
                    }else{
                        Toast.makeText(this, "Upload only PDF/image " + name, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The image is decoded on the UI thread here, and File_conversion decodes it
                    // again from the Uri in the background.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    new File_conversion().execute();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    // Encodes the picked image or PDF as a base64 data URI
    class File_conversion extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is a field that DownloadingTask also uses. Each task creates its
            // own at start and dismisses it when done.
            progressDialog = new ProgressDialog(travel_expense.this);
            progressDialog.setMessage("Fetching Data..");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Images are recompressed as JPEG at quality 10 out of 100 to keep the upload
                // small, whatever their original format.
                if(name.contains(".jpg") || name.contains(".jpeg") || name.contains(".png") || mimeType.trim().equals("image/jpeg") || mimeType.trim().equals("image/png") || mimeType.trim().equals("image/jpg")) {
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                    MediaStore.Images.Media.getBitmap(getContentResolver(), uri).compress(Bitmap.CompressFormat.JPEG, 10, baos1);
                    urldata = Base64.encodeToString(baos1.toByteArray(), Base64.DEFAULT);
                }else if(name.contains(".pdf") || mimeType.trim().equals("application/pdf")) {
                    InputStream attachment = getContentResolver().openInputStream(uri);
                    // available() counts only the bytes ready now, so the file is read to its end.
                    ByteArrayOutputStream attachmentbytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int j;
                    // read returns -1 only at end of stream, so the loop copies the whole file in
                    // blocks of at most 1024 bytes.
                    while((j = attachment.read(buffer)) != -1) {
                        attachmentbytes.write(buffer, 0, j);
                    }
                    attachment.close();
                    urldata = Base64.encodeToString(attachmentbytes.toByteArray(), Base64.DEFAULT);
                }
                // A PDF, for example, becomes "data:application/pdf;base64," followed by the
                // encoded bytes. Submit sends this string as the row's url.
                urldata = "data:" + mimeType + ";base64," + urldata;
                // Base64.DEFAULT breaks its output into lines. Removing the line breaks keeps the
                // data URI as a single line.
                urldata = urldata.replaceAll("\n", "");
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
                return null;
            }catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
        return response_data;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // null means the file could not be read, so the button keeps its label.
            if (s == null) {
                Toast.makeText(travel_expense.this, "File Not Uploaded", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The button label becomes the file name, with an extension added from the MIME
                // type when the name has none. For example, name "image:42" with type "image/png"
                // becomes "image:42.png". Submit sends this label as fl_name.
                File file = new File(uri.getPath());
                if (file.getName().trim().contains(".png") || file.getName().trim().contains(".jpg") || file.getName().trim().contains(".jpeg")|| file.getName().trim().contains(".pdf")) {
                    upload.setText(file.getName() + "");
                }else if(mimeType.trim().contains("png")){
                    upload.setText(file.getName() + ".png");
                }else if(mimeType.trim().contains("jpg")){
                    upload.setText(file.getName() + ".jpg");
                }else if(mimeType.trim().contains("jpeg")){
                    upload.setText(file.getName() + ".jpeg");
                }else if(mimeType.trim().contains("pdf")){
                    upload.setText(file.getName() + ".pdf");
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Opens a date picker at today's date and writes the chosen date into the form's date field as
     * yyyy-MM-dd. The range is limited to the trip dates loaded by server_call(1).
     */
    public void datefunction()
    {
        try {
            final Calendar c = Calendar.getInstance();
            year1 = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day1 = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    year1=year;
                    // DatePicker months are 0-based, so 1 is added. For example, monthOfYear 2 and
                    // day 5 give month 3 and the text Y-03-05 for year Y.
                    month=(monthOfYear+1);
                    day1=dayOfMonth;
                    String day=day1+"";
                    String month1=month+"";
                    // Day and month are padded to two digits so that the text matches the
                    // yyyy-MM-dd format of stored rows and of the trip bounds.
                    if(day.trim().length()==1)
                    {
                        day="0"+day;
                    }
                    if(month1.trim().length()==1)
                    {
                        month1="0"+month1;
                    }
                    datestr=year1+"-"+month1+"-"+day;
                    selectdate.setText(datestr);
                }
            }, year1, month, day1);

            // This is the android.icu SimpleDateFormat, which exists only from API 24. Its pattern
            // must match the trip date strings from the load.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The dialog is shown before the limits are set. If the trip dates have not loaded,
            // parsing throws, the catch below takes the exception and the picker stays open
            // without limits.
            datePickerDialog.show();
            // Limit selectable dates to the trip period
            datePickerDialog.getDatePicker().setMinDate(sdf.parse(from_datestr.trim()).getTime());
            datePickerDialog.getDatePicker().setMaxDate(sdf.parse(to_datestr.trim()).getTime());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Returns whether read access is already granted. When it is not, the request is started and
     * false is returned at once. The upload button ignores the result and opens the picker either
     * way.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    /**
     * Adapter that draws one row per stored expense with view, edit and delete buttons. The
     * constructor points the activity's datalist at the same list, so the row handlers index
     * exactly what is shown.
     */
    public class MyListAdapter extends ArrayAdapter<demo_class> {
        private int resource;
        private Context context;

        public MyListAdapter(Context context, int resource, List<demo_class> datalist)
        {
            super(context, resource, datalist);
            this.context=context;
            this.resource=resource;
            travel_expense.this.datalist=datalist;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and the recycled convertView is not reused.
            convertView = LayoutInflater.from(context).inflate(resource, null, false);
            // The row views show "ty" in R.id.type, "inv" in R.id.invoice and "amt" in
            // R.id.amount.
            TextView type=convertView.findViewById(R.id.type);
            TextView inv=convertView.findViewById(R.id.invoice);
            TextView amt=convertView.findViewById(R.id.amount);
            Button view=convertView.findViewById(R.id.view1);
            Button delete=convertView.findViewById(R.id.delete);
            Button edit=convertView.findViewById(R.id.edit);

            try {
                demo_class demo_class = travel_expense.this.datalist.get(position);
                JSONObject jsonObject = new JSONObject(demo_class.getdata());

                type.setText(jsonObject.getString("ty"));
                inv.setText(jsonObject.getString("inv"));
                amt.setText(jsonObject.getString("amt"));
                // Every row drawn overwrites urlinfo, so afterwards it holds the delete URL of
                // whichever row was drawn last.
                urlinfo=jsonObject.getString("del");
            }catch (JSONException e)
            {
                e.printStackTrace();
            }

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the edit state before enter_data reads it. index selects the row that
                    // the form is prefilled from.
                    flagdata="edit";
                    index=position;
                    enter_data();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's stored JSON text to the read-only detail dialog.
                    viewtravel(travel_expense.this.datalist.get(position).getdata().trim());
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        demo_class demo_class = travel_expense.this.datalist.get(position);
                        JSONObject jsonObject = new JSONObject(demo_class.getdata().trim());
                        // The delete URL is taken again from this row, because getView may have
                        // overwritten urlinfo with another row's URL.
                        urlinfo=jsonObject.getString("del");
                        removeData();
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }
        /**
         * Asks for confirmation. On "Yes" the row's delete URL becomes the GET target of
         * server_call(1), whose callback recognises the "Delete" reply and reloads the list.
         */
        private void removeData()
        {
            AlertDialog.Builder alert=new AlertDialog.Builder(context);
            alert.setTitle("Wish to delete Travel Expense?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    out_URL =urlinfo;
                    server_call(1);
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alert.create().show();
        }
    }
    /**
     * Shows every stored field of one row in a read-only dialog. fname and imagedata are
     * overwritten on each call and tell DownloadingTask what to fetch and what name to save it
     * under.
     */
    public void viewtravel(String row_data)
    {
        try {
            Dialog dialog=new Dialog(this);
            dialog.setContentView(R.layout.travel_expense_detail);
            JSONObject json_data=new JSONObject(row_data);
            TextView date=dialog.findViewById(R.id.date);
            TextView pur=dialog.findViewById(R.id.purpose);
            TextView type=dialog.findViewById(R.id.type);
            TextView loc=dialog.findViewById(R.id.location);
            TextView from=dialog.findViewById(R.id.from);
            TextView to=dialog.findViewById(R.id.to);
            TextView remark=dialog.findViewById(R.id.remarks);
            TextView inv=dialog.findViewById(R.id.invoice);
            TextView amt=dialog.findViewById(R.id.amount);
            TextView day=dialog.findViewById(R.id.days);
            TextView filename=dialog.findViewById(R.id.filename);
            TextView gstno=dialog.findViewById(R.id.gst);
            TextView viewfile=dialog.findViewById(R.id.viewfile);
            date.setText(json_data.getString("date"));
            pur.setText(json_data.getString("pur"));
            type.setText(json_data.getString("ty"));
            loc.setText(json_data.getString("loc"));
            from.setText(json_data.getString("from"));
            to.setText(json_data.getString("to"));
            remark.setText(json_data.getString("remark"));
            inv.setText(json_data.getString("inv"));
            amt.setText(json_data.getString("amt"));
            day.setText(json_data.getString("day"));
            gstno.setText(json_data.getString("gst"));
            filename.setText(json_data.getString("fl_name"));
            fname=json_data.getString("fl_name");
            imagedata= json_data.getString("url");
            viewfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A file name of "NA" or an empty name means the row has no file.
                    if(!filename.getText().toString().trim().equals("NA") && !filename.getText().toString().trim().equals("")) {
                        // The download starts only if both permissions are already granted.
                        // Because of the && the read check and its request are skipped while write
                        // access is missing, so the user taps again after granting.
                        if (isWriteStoragePermissionGranted() && isReadStoragePermissionGranted()) {
                            new DownloadingTask().execute();
                        }
                    }else{
                        Toast.makeText(travel_expense.this, "No Image Found", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            dialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * URL of the file of the row last opened in viewtravel. DownloadingTask fetches it.
     */
    String imagedata="";
    /**
     * Wraps jsonObject1 as the single element of "exp_det" under a header chosen by flagdata. Edit
     * sends table, id and fl_sts. New sends the employee number, name and tid from the last loaded
     * response, plus the year and request number from the intent, with exp_c "1". A JSONException
     * is printed and true is still returned.
     */
    public boolean json_creation()
    {
        try {
            jsonObjectsave =new JSONObject();
            if(flagdata.trim().equals("edit"))
            {
                jsonObjectsave.put("table" ,table);
                jsonObjectsave.put("id" ,id);
                jsonObjectsave.put("fl_sts" , fl_sts);
                jsonObjectsave.put("region" , "Domestic");
            }else if(flagdata.trim().equals("new")){
                // These getString calls read the statement response loaded earlier. With no
                // successful load jsonObject is null, and the exception reaches submit's catch, so
                // nothing is posted.
                jsonObjectsave.put("e_no" ,jsonObject.getString("emp_no"));
                jsonObjectsave.put("e_name" , jsonObject.getString("emp_name"));
                jsonObjectsave.put("yot" , select_year);
                jsonObjectsave.put("taf_no" , taf_no_data);
                jsonObjectsave.put("tid" , jsonObject.getString("tid"));
                jsonObjectsave.put("exp_c" ,"1");
                jsonObjectsave.put("region" , "Domestic");
            }

            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(jsonObject1);

            jsonObjectsave.put("exp_det" , jsonArray1);
            // The check runs on the serialised body, so an apostrophe anywhere, including in
            // fields not checked one by one, stops the post.
            boolean spl_char=jsonObjectsave.toString().contains("'");
            if(spl_char)
            {
                Toast.makeText(travel_expense.this,"Remove Apostrophe(') ",Toast.LENGTH_LONG).show();
                return false;
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return  true;
    }
    /**
     * Fetches the file at imagedata and writes it to the SS_TMS folder on external storage under
     * fname. It then offers to open the file. outputFile stays null on every failure path, and
     * onPostExecute reports the failure from that.
     */
    private class DownloadingTask extends AsyncTask<Void, Void, Void> {
        File downloadFolder = null;
        File outputFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(travel_expense.this);
            progressDialog.setMessage("Downloading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                URL url = new URL(imagedata);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // Reading the response code sends the request before any storage work. The code
                // itself is not inspected, and an error reply surfaces later when the input stream
                // is read.
                connection.getResponseCode();
                if (new CheckForSDCard().isSDCardPresent()) {
                    // The folder sits at the root of external storage and is created on first use.
                    downloadFolder = new File(Environment.getExternalStorageDirectory()+ "/SS_TMS");
                }else{
                    // This runs off the UI thread, so the toast is posted to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(travel_expense.this, "Oops!! There is no SD Card.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdir();
                }

                outputFile = new File(downloadFolder, fname);
                // fname comes from the stored row. A name such as "../x.pdf" resolves outside the
                // folder, so the exception is thrown, caught below, and the download is reported
                // as failed.
                if (!outputFile.getCanonicalPath().startsWith(downloadFolder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + fname);
                }

                // An existing file with the same name is reused, and FileOutputStream truncates
                // it, so a download replaces the earlier copy.
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);
                //Get the InputStream
                InputStream is = connection.getInputStream();
                byte[] buffer = new byte[1024];

                int count;
                while((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                //close the output stream when complete
                fos.close();
                //Stream close
                is.close();

            }catch (final Exception e) {
                e.printStackTrace();

                // A null outputFile is the failure signal onPostExecute checks. The no-SD-card
                // path also leaves it null, so that case shows both toasts.
                outputFile=null;

            }
            return null;
        }
        @Override
        protected void onPostExecute(final Void result) {
            try {
                // Success shows a dialog whose negative button opens the saved file. Failure only
                // dismisses the progress dialog and shows a toast.
                if (outputFile != null) {
                    progressDialog.dismiss();
                    ContextThemeWrapper ctw = new ContextThemeWrapper(travel_expense.this, R.style.AppTheme);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw);
                    alertDialog.setTitle("SS TMS");
                    alertDialog.setMessage("Document Downloaded Successfully ");
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("ok",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.setNegativeButton("Open File",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The path is rebuilt from fname the same way doInBackground built
                                // it. It points at the file just written unless fname has changed
                                // since then.
                                File folder= new File(Environment.getExternalStorageDirectory(), "SS_TMS");
                                File file = new File(folder, fname);
                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                Uri fileUri = Uri.fromFile(file);
                                // These setType calls are replaced by setDataAndType below, which
                                // sets the data and the type together. The type used is the one
                                // looked up from the file extension.
                                intent.setType("application/pdf");

                                if(fname.contains(".pdf"))
                                {
                                    intent.setType("application/pdf");
                                }else if(fname.contains(".jpeg"))
                                {
                                    intent.setType("image/jpeg");
                                }else if(fname.contains(".png"))
                                {
                                    intent.setType("image/png");
                                }else if(fname.contains(".jpg"))
                                {
                                    intent.setType("image/jpg");
                                }
                                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                String realUrl = fileUri.toString();
                                // The extension is read from the file Uri and mapped to a MIME
                                // type, for example "pdf" to "application/pdf". An unknown
                                // extension falls back to "text/plain".
                                String extension = MimeTypeMap.getFileExtensionFromUrl(realUrl);
                                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                if (mime == null) { mime = "text/plain"; }
                                intent.setDataAndType(fileUri, mime);
                                startActivity(Intent.createChooser(intent, "SS TMS"));
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    });
                    alertDialog.show();
                }else{
                    progressDialog.dismiss();
                    Toast.makeText(travel_expense.this, "Issue in downloading", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Returns true only when read access is already granted. Otherwise it starts a request with
     * code 3 and returns false without waiting for the answer.
     */
    public boolean isReadStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(travel_expense.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    /**
     * Same pattern for write access, with request code 2. The caller proceeds only when this
     * returns true.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(travel_expense.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }
    /**
     * Reports external storage as present only in the mounted read-write state.
     */
    public class CheckForSDCard {
        public  boolean isSDCardPresent() {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
            return false;
        }
    }
    /**
     * Shared by File_conversion and DownloadingTask. Each assigns a new dialog in onPreExecute and
     * dismisses it in onPostExecute.
     */
    ProgressDialog progressDialog;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The action bar's home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * GET target of server_call(1). It holds either the statement URL or, after a confirmed
     * delete, that row's delete URL until the reply resets it.
     */
    String out_URL = "";
    /**
     * Runs one request through Asynch_GET and handles its reply on the callback. nos 1 sends a GET
     * to out_URL, and nos 2 POSTs jsonObjectsave to url. The array passes the URL, the method, the
     * body (left null for a GET) and a progress flag. Both reply paths end with a reload through
     * server_call(1).
     */
    public void server_call(final int nos)
    {
        String[] passing_data_to_asyncTask = new String[4];
        if(nos==1) {
            passing_data_to_asyncTask[0] = out_URL;
            passing_data_to_asyncTask[1] = "GET";
            passing_data_to_asyncTask[3] = "PROGRESS";
        }else if(nos==2)
        {
            passing_data_to_asyncTask[0] = url.toString();
            passing_data_to_asyncTask[1] = "POST";
            passing_data_to_asyncTask[2] = jsonObjectsave.toString();
            passing_data_to_asyncTask[3] = "PROGRESS";
        }
        Asynch_GET asyncTask = new Asynch_GET(this, new AsynchCallback() {
            @Override
            public void responsecall(final String response) {
                try
                {
                    if(nos==1) {
                        // A plain "Delete" reply confirms a delete. out_URL still holds the delete
                        // URL, so it is reset to the statement URL before reloading. setResult
                        // tells the caller that data changed.
                        if (response.equals("Delete")) {
                            out_URL="https://travel.example/IpSrvc.svc/taf_details_statement_new/" +taf_no_data+"/"+select_year+"/"+email;
                            Toast.makeText(travel_expense.this, "Removed Successfully", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            server_call(1);
                        } else {
                            try
                            {
                                jsonObject = new JSONObject(response);
                                jsondata = jsonObject.getString("exp_det");
                                // A non-numeric exp_c throws here. The outer catch takes the
                                // exception and the list keeps its old rows.
                                count=Integer.parseInt(jsonObject.getString("exp_c").trim());
                                if(count==0)
                                {
                                    Toast.makeText(travel_expense.this,"No Data in Travel Expense",Toast.LENGTH_SHORT).show();
                                }
                                try
                                {
                                    // Trip start and end dates bound the date picker. All four
                                    // keys must be present or the inner catch skips the list
                                    // rebuild.
                                    from_datestr=jsonObject.getString("dot_st").trim();
                                    from_timestr=jsonObject.getString("st_time").trim();
                                    to_datestr=jsonObject.getString("dot_et").trim();
                                    to_timestr=jsonObject.getString("et_time").trim();
                                    // The list is cleared and refilled, and a new adapter is set
                                    // on every load, so positions always match the latest rows.
                                    information_list.clear();
                                JSONArray jsonArray1 = new JSONArray(jsondata);
                                for (int i1 = 0; i1 < jsonArray1.length(); i1++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(i1);
                                    information_list.add(new demo_class(jsonObject1.toString()));
                                }
                                length=information_list.size();
                                MyListAdapter myListAdapter = new MyListAdapter(travel_expense.this, R.layout.travel_expense_basic_view_template,information_list);
                                listView.setAdapter(myListAdapter);

                                }catch (NumberFormatException | JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }else if(nos==2)
                    {
                        // A save reply is a JSON array whose first object carries "sts". "Done"
                        // reloads through server_call(1) with out_URL, which holds the statement
                        // URL at this point. Any other status shows the raw reply.
                        JSONArray jsonArray1=new JSONArray(response);
                        JSONObject jsonObject1=jsonArray1.getJSONObject(0);
                        String status=jsonObject1.getString("sts").trim();
                        if(status.trim().equals("Done")) {
                            setResult(RESULT_OK);
                            server_call(1);
                        }else{
                            Toast.makeText(travel_expense.this,response,Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void exceptioncall(Exception e) {
                // A failed request shows only this toast. The list and the open dialogs are left
                // unchanged.
                Toast.makeText(travel_expense.this,"Exceptional Issue",Toast.LENGTH_SHORT).show();
            }
        });
        asyncTask.execute(passing_data_to_asyncTask);
    }
}
