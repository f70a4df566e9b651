/*
 * Lets the user build a list of remarks and returns them to the calling activity as JSON. Add
 * opens a dialog whose save button appends the text to infolist, the list behind the ListView, and
 * remove drops the last entry. Submit turns the list into a JSON array of objects keyed a_re and
 * finishes with RESULT_OK.
 */
package com.pelvonex.sstravelapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class remarks_expense extends AppCompatActivity {
    ListView list;
    ArrayAdapter adapter;
    /**
     * Backing list for adapter; every change to it is followed by notifyDataSetChanged so the
     * ListView stays in step.
     */
    List<String> infolist = new ArrayList<>();
    Button add,remove,submit,save;
    EditText rmk;
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_remarks);
        setTitle("Remarks");

        list = findViewById(R.id.list);
        add = findViewById(R.id.add);
        remove = findViewById(R.id.remove);
        submit = findViewById(R.id.submit);

        adapter = new ArrayAdapter(remarks_expense.this, android.R.layout.simple_list_item_1,infolist);
        list.setAdapter(adapter);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter_data();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(infolist.size() > 0){
                    // Removal works from the end: only the newest remark is dropped.
                    infolist.remove(infolist.size()-1);
                    adapter.notifyDataSetChanged();
                }
                else{
                    Toast.makeText(remarks_expense.this,"List is empty",Toast.LENGTH_SHORT).show();
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    JSONArray jsonArray = new JSONArray();
                    for (int i =0; i<infolist.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("a_re",infolist.get(i));
                        jsonArray.put(object);
                    }
                    Intent intent = new Intent();
                    // An empty list is sent as [] with a count of 0; otherwise the remarks Taxi
                    // and Hotel give [{"a_re":"Taxi"},{"a_re":"Hotel"}] and json_cnt 2, both as
                    // strings.
                    if(infolist.size() == 0){
                        intent.putExtra("json_ary","[]");
                    }
                    else{
                        intent.putExtra("json_ary", "" + jsonArray);
                    }
                    intent.putExtra("json_cnt", "" + infolist.size());
                    // When this activity is hosted inside a parent activity, the result is set on
                    // the parent, since the caller receives it from there.
                    if (getParent() == null) {
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        getParent().setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void enter_data(){
        try{
            // Each call builds a new dialog and reassigns tv, rmk and save, so the save listener
            // reads the text of the current dialog.
            final Dialog dialog = new Dialog(remarks_expense.this);
            dialog.setContentView(R.layout.remark_getinfo);
            tv = dialog.findViewById(R.id.txt);
            rmk = dialog.findViewById(R.id.et);
            save = dialog.findViewById(R.id.save);
            tv.setText("Enter Remarks");
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The emptiness test runs on the trimmed text, so whitespace-only input is
                    // refused like empty input.
                    if(!rmk.getText().toString().trim().isEmpty()){
                        try{
                            // Text containing an apostrophe keeps the dialog open with a toast;
                            // accepted text is stored trimmed.
                            if(!rmk.getText().toString().contains("'")){
                                infolist.add(rmk.getText().toString().trim());
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                            else{
                                Toast.makeText(remarks_expense.this,"Remove Apostrophe(')",Toast.LENGTH_SHORT).show();

                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    else{
                        Toast.makeText(remarks_expense.this,"Enter Remark",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up button acts like Back, which finishes without setResult, so the caller
        // receives RESULT_CANCELED and no remarks.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
