/*
 * Lets the user split an expense across cost centres by percentage. Each split is kept in
 * information_list as a JSON string with region, depart, cost and pern keys; the costcenterdata
 * intent extra seeds the list and CostAdapter shows it. New rows come from two places: showdialog,
 * where server_call fills the region, department and cost-centre spinners one after another, or
 * the own-department path, which fetches the employee's cost centre and then opens
 * enter_percentage. Both dialogs, and the edit button, recompute the shared total field as the
 * user types and refuse to save when it passes 100. Going back returns the rows as a JSON array,
 * but only while their percentages sum to 100 or less.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class costcenter_type_of_expense extends AppCompatActivity {
URL url;
JSONObject jsonObject;
ListView list;
/**
 * Each spinner belongs to the dialog that showdialog built most recently; the fields are
 * reassigned every time that dialog opens.
 */
Spinner loc_spin,dept_spin,costctr_spin;
EditText percent,et;
CostAdapter costAdapter;
/**
 * CostAdapter's constructor sets this to the list it is given, which is information_list, so both
 * names reach the same rows.
 */
List<demo_class> datalist=new ArrayList<>();
LinearLayout add;
Internet_status internetStatus;
Button save;
ProgressDialog progressDialog;
/**
 * These lists back the region, department and cost-centre spinners. Each is cleared and refilled
 * when its server response arrives.
 */
ArrayList<String> location=new ArrayList<String>();
ArrayList<String> dept=new ArrayList<String>();
ArrayList<String> costcenter=new ArrayList<String>();
TextView deptartment,cost_center,region,percentage,tv;
/**
 * flag is set before each server_call and read again when the response arrives. Its value at
 * arrival time, not at send time, decides which branch handles the array.
 */
int flag=0;
/**
 * own_costcenter holds the cost centre fetched on the own-department path; enter_percentage puts
 * it into its new row.
 */
String location_str,dept_str,costcenter_str,emp_no,own_costcenter="";
/**
 * Each row is a demo_class wrapping a JSON object string. The order here is the order shown in the
 * list and returned to the caller.
 */
List<demo_class> information_list=new ArrayList<>();
String response_data="";
/**
 * Running percentage sum. Whichever text watcher fired last rewrites it, and the save buttons and
 * onBackPressed read it.
 */
int total=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costcenter_type_of_expense);
        setTitle("Cost Center");

        try{
            internetStatus=new Internet_status(this);
            list=findViewById(R.id.list);
            add=findViewById(R.id.add);
            // emp_no is only used in the own-department request, where it is trimmed.
            emp_no=getIntent().getStringExtra("emp_no");


            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With rows present, only the other-department dialog is offered. The
                    // own-department choice appears only for an empty list, so its row always
                    // lands at position 0.
                    if(information_list.size()>0)
                    {
                    showdialog();
                  }
                  else if(information_list.size()==0){
                        AlertDialog.Builder builder1=new AlertDialog.Builder(costcenter_type_of_expense.this);
                        builder1.setTitle("Select Department");
                        builder1.setPositiveButton("Other Dept", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showdialog();
                            }
                        });
                        builder1.setNeutralButton("Own Dept", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try{
                                    // flag 3 makes the response handler read the first array
                                    // element's cost and then open the percentage dialog.
                                    flag = 3;
                                    jsonObject = new JSONObject();
                                    jsonObject.put("type", "Employee Cost Centre");
                                    jsonObject.put("emp_no", emp_no.trim());
                                    server_call(1);


                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                        AlertDialog dialog=builder1.create();
                        dialog.show();
                    }
                }
            });

            // Each element is turned back into a string, so seeded rows take the same string form
            // that the dialogs produce.
            JSONArray array=new JSONArray(getIntent().getStringExtra("costcenterdata"));
            for(int i=0;i<array.length();i++)
            {
                information_list.add(new demo_class(array.getJSONObject(i)+""));
            }

            // The adapter is built over information_list itself, so adds and removes on that list
            // show once list.setAdapter resets the view.
            costAdapter=new CostAdapter(this,R.layout.costcenter_expense_template,information_list);
            list.setAdapter(costAdapter);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a one-field dialog for a row's percentage. With sts "new" it builds a fresh
     * own-department row; with "edit" it copies the row at position. In both cases position is
     * where the saved row goes.
     */
    public void enter_percentage(String tvdata, int position, String sts){
        try{

            Dialog dialog=new Dialog(costcenter_type_of_expense.this);
            dialog.setContentView(R.layout.remark_getinfo);
            tv=dialog.findViewById(R.id.txt);
            et=dialog.findViewById(R.id.et);
            save=dialog.findViewById(R.id.save);
            JSONObject temp;
            // For a new row, region and depart are fixed labels and cost comes from
            // own_costcenter, which the flag 3 response set just before this call.
            if(sts.trim().equals("new")){
            temp=new JSONObject();
            temp.put("region","Default");
            temp.put("depart","Own-Department");
            temp.put("cost",own_costcenter.trim());
            }
            else{
             temp=new JSONObject(information_list.get(position).getdata().toString());
            }
            tv.setText(tvdata.trim());

            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                // Sums pern over every other row and adds the typed value, so the row being edited
                // counts once. Example: with rows of 40 and 30, editing the 30 at position 1 and
                // typing 70 gives 40+70=110 and a toast; typing 60 gives 100, which save accepts.
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try{
                        total=0;
                        for(int k=0;k<information_list.size();k++){
                            if(k!=position)
                            {
                                JSONObject jsonObject = new JSONObject(information_list.get(k).getdata());
                                total+= Integer.parseInt(jsonObject.getString("pern").trim());
                            }
                        }
                        // An empty field adds nothing, so clearing the box leaves only the other
                        // rows' sum.
                        if(!charSequence.toString().trim().equals(""))
                            total+= Integer.parseInt(charSequence.toString().trim());

                        if (total> 100) {
                            Toast.makeText(costcenter_type_of_expense.this, "Total percentage exceeds 100", Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NumberFormatException e) {
                        // Digits too many for an int are far past 100.
                        total=Integer.MAX_VALUE;
                        Toast.makeText(costcenter_type_of_expense.this, "Total percentage exceeds 100", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Prefilled once the watcher is attached, so total holds this row's sum even when
            // save is tapped without a change.
            if(sts.trim().equals("edit"))
             et.setText(temp.getString("pern"));
           save.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // If the field is empty, the prompt text tvdata is shown as a toast instead of
                   // saving.
                   if(!et.getText().toString().isEmpty()){

                       try{
                           // total is whatever the last watcher call left, so it reflects the
                           // current text in the field.
                           if(total<=100)
                           {
                               if(sts.trim().equals("new"))
                               {
                                   temp.put("pern",et.getText().toString().trim());

                               }
                               else if(sts.trim().equals("edit"))
                               {
                                   // Edit swaps the pern value and replaces the list entry in
                                   // place, so the row keeps its index. New inserts at position,
                                   // which is 0 on the own-department path.
                                   temp.remove("pern");
                                   temp.put("pern",et.getText().toString().trim());
                                   information_list.remove(position);
                               }
                               information_list.add(position,new demo_class(temp.toString().trim()));
                               // Setting the same adapter again makes the ListView redraw from
                               // information_list.
                               list.setAdapter(costAdapter);
                               dialog.dismiss();
                           }
                           else {
                               Toast.makeText(costcenter_type_of_expense.this, "Total percentage exceeds 100", Toast.LENGTH_SHORT).show();

                           }
                       }
                       catch (Exception e){e.printStackTrace();}

                   }
                   else{
                       Toast.makeText(costcenter_type_of_expense.this,""+tvdata,Toast.LENGTH_SHORT).show();
                   }
               }
           });
            // The dialog shows only after its watcher and save listener are attached.
            dialog.show();
        }
        catch (Exception e){e.printStackTrace();}
    }


    /**
     * Builds the add-row dialog and starts a cascade. A Region request fills loc_spin, and its
     * selection requests departments. The department selection then requests cost centres, and the
     * cost-centre selection sets costcenter_str.
     */
    public void showdialog(){
        try{
            Dialog dialog=new Dialog(costcenter_type_of_expense.this);
            dialog.setContentView(R.layout.cost_center_dialog);

            loc_spin=dialog.findViewById(R.id.region);
            dept_spin=dialog.findViewById(R.id.dept);
            costctr_spin=dialog.findViewById(R.id.costcenter);
            percent=dialog.findViewById(R.id.per);
            save=dialog.findViewById(R.id.save);
            // No selection until this dialog's lists arrive, so save asks for them.
            location_str="";dept_str="";costcenter_str="";
            flag=0;

            // One jsonObject is reused for the whole cascade. Later steps overwrite type and add
            // region and depart keys to the same object.
            jsonObject=new JSONObject();
            jsonObject.put("type","Region");
            server_call(1);

          dialog.show();


            loc_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // flag is set before the request so that the department reply fills dept and
                    // dept_spin.
                    flag=1;
                    try{
                        location_str=location.get(position);
                        jsonObject.put("type","Department");
                        jsonObject.put("region",location_str.trim());
                        server_call(1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Falls back to the first region, so location must already hold at least one
                    // name when this runs.
                    flag=1;
                    try{
                        location_str=location.get(0);
                        jsonObject.put("type","Department");
                        jsonObject.put("region",location_str.trim());
                        server_call(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            dept_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    flag=2;
                    try{
                        dept_str=dept.get(position);
                        jsonObject.put("type","Cost Centre");
                        // The region is sent again with the department, so cost centres are looked
                        // up for the pair.
                        jsonObject.put("region",location_str.trim());
                        jsonObject.put("depart",dept_str.trim());
                        server_call(1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    flag=2;
                    try{
                        dept_str=dept.get(0);
                        jsonObject.put("type","Cost Centre");
                        jsonObject.put("region",location_str.trim());
                        jsonObject.put("depart",dept_str.trim());
                        server_call(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            costctr_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // This is the only spinner that sends no request; its selection is the last
                    // value save needs.
                    costcenter_str=costcenter.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                    // Falls back to the first cost centre returned.
                    costcenter_str=costcenter.get(0);
                }
            });

            percent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try{
                        total=0;
                        // Unlike the edit watcher, this one counts every existing row, because the
                        // typed value belongs to a row not yet in the list. Example: rows of 50
                        // and 30 with 25 typed give 105, a toast, and save refuses.
                        for(int k=0;k<information_list.size();k++){
                            JSONObject jsonObject = new JSONObject(information_list.get(k).getdata());
                            total+= Integer.parseInt(jsonObject.getString("pern").trim());
                        }
                        if(!charSequence.toString().trim().equals(""))
                            total+= Integer.parseInt(charSequence.toString().trim());

                        if (total> 100) {
                            Toast.makeText(costcenter_type_of_expense.this, "Total percentage exceeds 100", Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NumberFormatException e) {
                        // Digits too many for an int are far past 100.
                        total=Integer.MAX_VALUE;
                        Toast.makeText(costcenter_type_of_expense.this, "Total percentage exceeds 100", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Checks run in this order: total, percentage, location, department, cost
                        // centre. The first one that fails shows its toast and the dialog stays
                        // open.
                        if(total<=100){
                            if(!percent.getText().toString().trim().equals("")){
                                if(!location_str.trim().equals("")){
                                    if(!dept_str.trim().equals("")){
                                        if(!costcenter_str.trim().equals("")){
                                            JSONObject temp=new JSONObject();
                                            temp.put("region",location_str.trim());
                                            temp.put("depart",dept_str.trim());
                                            temp.put("cost",costcenter_str);
                                            temp.put("pern",percent.getText().toString().trim());
                                            // The new row is appended to the end of
                                            // information_list.
                                            information_list.add(new demo_class(temp.toString().trim()));
                                            list.setAdapter(costAdapter);
                                            costAdapter.notifyDataSetChanged();
                                            dialog.cancel();
                                        }else{
                                            Toast.makeText(costcenter_type_of_expense.this, "Select Cost Center", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else{
                                        Toast.makeText(costcenter_type_of_expense.this, "Select Department", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else{
                                    Toast.makeText(costcenter_type_of_expense.this, "Select Location", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                Toast.makeText(costcenter_type_of_expense.this, "Enter Percentage", Toast.LENGTH_SHORT).show();
                            }
                        }
                    else{
                        Toast.makeText(costcenter_type_of_expense.this, "Total percentage exceeds 100", Toast.LENGTH_SHORT).show();
                    }
                    }
                    catch (JSONException e){e.printStackTrace();}
                }
            });
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * When nos is 1, posts jsonObject's current text to the Cost_Centre_mapping service and routes
     * the reply by flag. Any other nos leaves str as four nulls.
     */
    public void server_call(int nos){
        String[] str=new String[4];
        if(nos==1)
            str=new String[]{"https://travel-api.example/IpSrvc.svc/Cost_Centre_mapping","POST",jsonObject.toString(),"PROGRESS"};

        new Asynch_GET(costcenter_type_of_expense.this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {


                try{
            if(nos==1){
            // Each reply is parsed as a JSON array of objects. Branches 0 to 2 read every object's
            // name; branch 3 reads cost from the first.
            JSONArray jsonArray=new JSONArray(response.trim());

                // flag tells which request was sent: 0 regions, 1 departments, 2 cost centres, 3 own cost centre
                if (flag == 0) {
                        location.clear();
                 for (int i = 0; i < jsonArray.length(); i++) {
                 JSONObject jsonObject = jsonArray.getJSONObject(i);
                 location.add(jsonObject.get("name").toString());

                 // The adapter is rebuilt on each element, so after the loop the spinner covers
                 // the full list. Setting it lets the spinner select an item and call its
                 // listener, which sends the next request. An empty array sets no new adapter.
                 ArrayAdapter arrayAdapter = new ArrayAdapter(costcenter_type_of_expense.this, android.R.layout.simple_list_item_1, location);
                    loc_spin.setAdapter(arrayAdapter);

                 }
                }  else if (flag == 1) {
                     dept.clear();
                       for (int i = 0; i < jsonArray.length(); i++) {
                       JSONObject jsonObject = jsonArray.getJSONObject(i);
                       dept.add(jsonObject.get("name").toString());

                         ArrayAdapter arrayAdapter2 = new ArrayAdapter(costcenter_type_of_expense.this, android.R.layout.simple_list_item_1, dept);
                          dept_spin.setAdapter(arrayAdapter2);

                    }
                }else if (flag == 2) {

                        costcenter.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        costcenter.add(jsonObject.get("name").toString());

                        ArrayAdapter arrayAdapter3 = new ArrayAdapter(costcenter_type_of_expense.this, android.R.layout.simple_list_item_1, costcenter);
                        costctr_spin.setAdapter(arrayAdapter3);
                     }

                }else if (flag == 3) {

                            // Only the first element is read. An empty array throws here, and the
                            // catch shows the raw response.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                             own_costcenter=jsonObject.getString("cost");
                             enter_percentage("Percentage(%) for own department",0,"new");

                }
              }
                }

                catch (Exception e){e.printStackTrace();
                    // Any parse failure, including a reply that is not an array, shows the raw
                    // response text as a toast.
                    Toast.makeText(costcenter_type_of_expense.this,response,Toast.LENGTH_SHORT).show();}


            }

            @Override
            public void exceptioncall(Exception e) {

                // Failures that Asynch_GET reports through exceptioncall get a generic toast, and
                // no request is retried.
                Toast.makeText(costcenter_type_of_expense.this,"Exceptional Issue",Toast.LENGTH_SHORT).show();

            }
        }).execute(str);

    }

    /**
     * Shows the rows of information_list, each with edit and delete buttons that act on that row's
     * position.
     */
    public class CostAdapter extends ArrayAdapter<demo_class> {
        Context context;
        int resource;
        public CostAdapter(@NonNull Context context, int resource, @NonNull List<demo_class> objects) {
            super(context, resource, objects);
            this.context=context;
            this.resource=resource;
            datalist=objects;
        }

        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new view is inflated for every row rather than reusing convertView, so the
            // listeners below always bind to the current position.
            convertView=LayoutInflater.from(context).inflate(resource,null,false);
            TextView locc=convertView.findViewById(R.id.loc);
            TextView dept=convertView.findViewById(R.id.dept);
            TextView costctr=convertView.findViewById(R.id.costctr);
            TextView percent=convertView.findViewById(R.id.per);
            Button delete=convertView.findViewById(R.id.delete);
            Button edit=convertView.findViewById(R.id.edit);



            try {

                // If a key is missing, JSONException stops the filling there, so the fields after
                // that key stay unset.
                demo_class demo_obj=datalist.get(position);
                JSONObject jsonObject=new JSONObject(demo_obj.getdata());
                locc.setText(jsonObject.getString("region"));
                dept.setText(jsonObject.getString("depart"));
                costctr.setText(jsonObject.getString("cost"));
                percent.setText(jsonObject.getString("pern"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Edit reuses enter_percentage, which replaces the row at this position when
                    // saved.
                    enter_percentage("Percentage(%)",position,"edit");

                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

              AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setTitle("Wish to delete Cost Center?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removes the object found at position, then resets the adapter so the
                            // rows after it shift up.
                            information_list.remove(information_list.get(position));
                            list.setAdapter(costAdapter);
                            Toast.makeText(context,"Removed Successfully",Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                   AlertDialog dialog=builder.create();
                   dialog.show();

                }
            });


            return convertView;
        }
    }

    /**
     * The home arrow goes through onBackPressed, so the same 100 percent check guards leaving by
     * either route.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the rows only when their pern values sum to 100 or less; otherwise it shows a toast
     * and the activity stays open. Example: rows of 60 and 50 sum to 110, so back only shows the
     * toast.
     */
    public void onBackPressed(){
        JSONArray array=new JSONArray();
        try {
            total=0;
            for(int k=0;k<information_list.size();k++){
                array.put(new JSONObject(information_list.get(k).getdata()));
                // Each row is parsed twice, once to copy it into the result and once to read pern.
                // A non-numeric pern throws, and the outer catch keeps the activity open with no
                // result set.
                total+= Integer.parseInt(new JSONObject(information_list.get(k).getdata()).getString("pern").trim());
            }
            if(total<=100){
            Intent intent = new Intent();
            intent.putExtra("costcenterdata","" + (array).toString());

            // For a child activity inside a parent, the result goes through the parent; otherwise
            // this activity sets it.
            if (getParent() == null) {
                setResult(RESULT_OK, intent);
            } else {
                getParent().setResult(RESULT_OK, intent);

            }

            // The result is already set when super.onBackPressed finishes the activity.
            super.onBackPressed();
            }
            else{
                Toast.makeText(costcenter_type_of_expense.this, "Percentage exceeds 100", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){e.printStackTrace();}

    }


}
