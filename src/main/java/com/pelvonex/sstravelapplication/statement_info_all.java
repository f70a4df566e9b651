/*
 * Shows a year's list of statement entries for the email passed in the "eid" intent extra.
 * onCreate wires three controls: a year label that opens a picker dialog, and two arrows that step
 * the year by one. Each path writes the shared year field and the label, then calls
 * server_call(1). server_call builds a GET request from year and email. Its callback turns the
 * reply's JSON array into strings and hands them, with year and email, to a new
 * Statement_Info_Adapter on the RecyclerView.
 */
package com.pelvonex.sstravelapplication;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class statement_info_all extends AppCompatActivity {
    String email = "";
    /**
     * The calendar year when the activity is built. It seeds the label and centres the picker.
     * Nothing in this class reassigns it, so the picker always opens on the current year, even
     * after another year was chosen.
     */
    int year1 = Calendar.getInstance().get(Calendar.YEAR);
    RecyclerView list;
    TextView yearBtn;
    ImageView decrease, increase;
    /**
     * The year sent in the request path and given to the adapter. Every year change sets it before
     * calling server_call, because the request is built from it at call time.
     */
    String year;
    Internet_status internet_status;
    Statement_Info_Adapter statementInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_info_all);
        try {
            list = findViewById(R.id.list);
            // If the extra is absent, trim() throws, and the catch below skips the rest of setup,
            // including the first fetch.
            email = getIntent().getStringExtra("eid").trim();
            internet_status = new Internet_status(this);
            yearBtn = findViewById(R.id.yearBtn);
            decrease = findViewById(R.id.decrease);
            increase = findViewById(R.id.increase);
            yearBtn.setText(String.valueOf(year1));
            this.setTitle("Statement Info");
            yearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showYearDialog();
                }
            });
            decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    decreaseYr();
                }
            });
            increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    increaseYr();
                }
            });
            // year has to be set here because server_call(1) reads it to build the request.
            year = String.valueOf(year1);
            server_call(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void decreaseYr() {
        // The current year is read back from the label, not from year, so the label must always
        // show a number. For example, label "2024" gives 2023, which is written to year and the
        // label before the refetch.
        String y = yearBtn.getText().toString().trim();
        int yr = Integer.parseInt(y);
        yr = yr - 1;
        year = String.valueOf(yr);
        yearBtn.setText(year);
        server_call(1);
    }

    /**
     * Mirrors decreaseYr: label "2024" becomes 2025. Like decreaseYr, it refetches without the
     * connectivity check that the dialog's confirm button makes.
     */
    public void increaseYr() {
        String y = yearBtn.getText().toString().trim();
        int yr = Integer.parseInt(y);
        yr = yr + 1;
        year = String.valueOf(yr);
        yearBtn.setText(year);
        server_call(1);
    }

    public void showYearDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setTitle("Year Picker");
            dialog.setContentView(R.layout.yeardialog);
            Button confirm = dialog.findViewById(R.id.button1);
            Button cancel = dialog.findViewById(R.id.button2);
            final NumberPicker numberPicker = dialog.findViewById(R.id.numberPicker1);
            // The range is year1 ± 50; for 2024 that is 1974 to 2074. Wrapping is off, so the
            // wheel stops at both ends.
            numberPicker.setMaxValue(year1 + 50);
            numberPicker.setMinValue(year1 - 50);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setValue(year1);
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    year = Integer.toString(numberPicker.getValue()).trim();
                    yearBtn.setText(year);
                    // Without connectivity, the label already shows the picked year while the list
                    // still holds the previous year's rows.
                    if (internet_status.internet_status())
                        server_call(1);
                    else
                        Toast.makeText(statement_info_all.this,"Check Internet Connectivity",Toast.LENGTH_SHORT).show();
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

    public void server_call(int nos) {
        String[] params = new String[4];
        // Only nos 1 fills params, and params[2] stays null.
        if (nos == 1) {
            params[0] = "https://travel-api.example/IpSrvc.svc/expense_taf_no_list/" + year + "/" + email;
            params[1] = "GET";
            params[3] = "PROGRESS";
        }
        Asynch_GET asynchGET = new Asynch_GET(statement_info_all.this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {
                try {
                    if (nos == 1) {
                        ArrayList<String> statementInfoArrayList = new ArrayList<>();
                        // A response that is not a JSON array throws here. The catch below then
                        // clears the rows and shows the response.
                        JSONArray array = new JSONArray(response);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // Each element is stored as its toString() text, so an object
                                // element becomes its JSON text.
                                String str = array.get(i).toString();
                                statementInfoArrayList.add(str);
                            }
                        }else {
                            Toast.makeText(statement_info_all.this,"No Data",Toast.LENGTH_SHORT).show();
                        }
                        // A new adapter is set on every successful parse, even an empty one, so an
                        // empty reply also clears the previous rows.
                        statementInfoAdapter = new Statement_Info_Adapter(statementInfoArrayList,statement_info_all.this,year,email);
                        list.setAdapter(statementInfoAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    statementInfoAdapter = new Statement_Info_Adapter(new ArrayList<>(),statement_info_all.this,year,email);
                    list.setAdapter(statementInfoAdapter);
                    Toast.makeText(statement_info_all.this,response,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                // On a request failure the current adapter stays, so the list keeps the rows it
                // had.
                Toast.makeText(statement_info_all.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        });
        asynchGET.execute(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
