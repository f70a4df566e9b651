/*
 * Shows the expense statements awaiting the signed-in manager's approval and opens one in full
 * when its button is pressed. onCreate takes the email from the last stored login row and calls
 * server_call(1), which runs a GET through Asynch_GET. The callback adds one Stmt_list per
 * returned JSON object and attaches Stmt_adapter, or closes the screen on an empty array. The
 * adapter's constructor points datalist at the list it was given, infolist, so getView reads the
 * same rows the callback adds.
 */
package com.pelvonex.sstravelapplication;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class statement_approval_list extends AppCompatActivity {
    Stmt_adapter adapter;
    Internet_status internetStatus;
    ListView listView;
    Cursor cursor;
    database db;
    String email = "";
    List<Stmt_list> infolist = new ArrayList<>();
    List<Stmt_list> datalist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_statement_approval_list);
        try {
            internetStatus = new Internet_status(this);
            listView = findViewById(R.id.list);
            db = new database(this);
            adapter = new Stmt_adapter(this, R.layout.stmt_approvals_list_template, infolist);
            cursor = db.showlogin();
            if (cursor.getCount() != 0) {
                if (cursor.moveToLast()) {
                    // Column 1 of the last stored login row is used as the email; with no rows, no
                    // request is made and the list stays empty.
                    email = cursor.getString(1);
                    server_call(1);
                }
            }
            cursor.close();
       }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void server_call(final int nos){
        // Asynch_GET reads these slots. Only nos == 1 fills them, and index 2 is always left null.
        String[] strings = new String[4];
        if (nos == 1){
            strings[0] = "https://travel-api.example/IpSrvc.svc/manager_approve_list_for_expense/"+email;
            strings[1] = "GET";
            strings[3] = "PROGRESS";
        }

        Asynch_GET asyncTask = new Asynch_GET(statement_approval_list.this, new AsynchCallback() {
            @Override
            public void responsecall(String resultdata) {
                try {
                    if (nos == 1){
                        // clear() empties infolist, which backs the adapter, so a repeated call
                        // does not duplicate rows.
                        adapter.clear();
                        // Only the exact text [] counts as empty; it shows No Data and closes the
                        // screen.
                        if (!resultdata.equals("[]")){
                            JSONArray jsonArray = new JSONArray(resultdata);
                            for (int i = 0; i<jsonArray.length(); i++){
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Each object is kept as JSON text and parsed again in getView for
                                // its row.
                                infolist.add(new Stmt_list(json.toString()));
                            }
                            listView.setAdapter(adapter);
                        }else {
                            Toast.makeText(statement_approval_list.this, "No Data", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // On a parse failure the raw server reply is shown as the toast text.
                    Toast.makeText(statement_approval_list.this, resultdata, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void exceptioncall(Exception e) {
                Toast.makeText(statement_approval_list.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        });
        asyncTask.execute(strings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow behaves like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class Stmt_list {
        String jdata;
        Stmt_list(String jdata) {
            this.jdata = jdata;
        }

        public String getJdata() {
            return jdata;
        }
    }

    public class Stmt_adapter extends ArrayAdapter<Stmt_list> {
        Context context;
        int resource;
         public Stmt_adapter(Context context, int resource, List<Stmt_list> datalist) {
        super(context,resource,datalist);
        this.context = context;
        this.resource = resource;
        statement_approval_list.this.datalist = datalist;
    }
         @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
           View view = LayoutInflater.from(context).inflate(resource,null,false);
            // datalist is the same list as infolist, so the position indexes the rows added by the
            // server callback.
            Stmt_list stmtList = datalist.get(position);
           final TextView tafno = view.findViewById(R.id.tafno);
           final TextView yot =  view.findViewById(R.id.yot);
           final TextView ename =  view.findViewById(R.id.ename);
           final TextView eno =  view.findViewById(R.id.eno);
           Button button = view.findViewById(R.id.viewfile);
           String mgr = "";
             try {
                 JSONObject jsonObject = new JSONObject(stmtList.getJdata());
                 tafno.setText(jsonObject.getString("taf_no"));
                 yot.setText(jsonObject.getString("yot"));
                 ename.setText(jsonObject.getString("emp_name"));
                 eno.setText(jsonObject.getString("emp_no"));
                 // getString throws at the first missing key, so the fields before it stay filled
                 // and the rest, including mgr, stay empty. For example, a missing emp_no leaves
                 // mgr as "".
                 mgr = jsonObject.getString("mgr");
             }catch (JSONException e){
                 e.printStackTrace();
             }
             final String finalMgr = mgr;

             button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 Intent intent = new Intent(statement_approval_list.this,travel_expense_stmt_complete_view.class);
                    // The extras are read back from the row's TextViews; note that the "email"
                    // extra carries the emp_no text.
                    intent.putExtra("taf_no_data",tafno.getText().toString().trim());
                    intent.putExtra("select_year",yot.getText().toString().trim());
                    intent.putExtra("email", eno.getText().toString().trim());
                    intent.putExtra("btn_enable", "btn_enable");
                    intent.putExtra("mgr", finalMgr);
                    startActivity(intent);
                    // The list closes when the detail screen opens, so Back from there does not
                    // return to it.
                    finish();
                }
            });



            return view;
        }
    }

}
