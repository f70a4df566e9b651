/*
 * Edits a list of travelled sectors, each a JSON row with "from", "to", "date" and "day", starting
 * from the first "datacnt" rows of the "data" extra. The add button and each row's edit button
 * open the same dialog; its last argument is "new" to append a row or a row index to replace that
 * row. The dialog's date field opens a picker limited to the "fromdate" to "todate" range, both
 * read as yyyy-MM-dd. information_list is shared by the loader, the dialog, the adapter (through
 * datalist) and the back handler. Back or the home arrow returns all rows as a JSON array with
 * their count, but refuses to leave while any row contains an apostrophe.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sectors_travelled extends AppCompatActivity {
// variables
    SectorAdapter sectorAdapter;
    ListView list;
    /**
     * These point at the widgets of the dialog opened most recently, which datefunction and the
     * submit handler read and write.
     */
    AutoCompleteTextView from_data, to_data;
    LinearLayout add;
    Button submit;
    TextView selectdate;
    EditText nosdays;
    /**
     * from_datestr and to_datestr bound the date picker; datestr holds the last picked date as
     * yyyy-MM-dd.
     */
    String jsondata = "", from_datestr = "", to_datestr = "", datestr;
    JSONArray jsonArray;
    int count = 0, length = 0;

    // date function
    int year1, month, day1;

// json
    List<demo_class> information_list = new ArrayList<demo_class>();
    /**
     * Once the adapter is built this is the same list object as information_list.
     */
    List<demo_class> datalist = new ArrayList<demo_class>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sectors_travelled);

        setTitle("Sectors Travelled");

        try {

            list = findViewById(R.id.list);
            add = findViewById(R.id.add);

            try {
                // "datacnt" must be a number no larger than the length of "data". A missing or
                // non-numeric value skips loading the rows, and the list starts empty.
                jsondata = getIntent().getStringExtra("data");
                from_datestr = getIntent().getStringExtra("fromdate");
                to_datestr = getIntent().getStringExtra("todate");
                count = Integer.parseInt(getIntent().getStringExtra("datacnt"));

                jsonArray = new JSONArray(jsondata);
                // Only the first count elements are read. If count exceeds the array length,
                // getJSONObject throws and only the rows read so far are shown.
                for (int i = 0; i < count; i++) {
                    information_list.add(new demo_class(String.valueOf(jsonArray.getJSONObject(i))));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Attached whatever the load gave, so added sectors always have a list to go to.
            sectorAdapter = new SectorAdapter(this, R.layout.sectors_travel_template, information_list);
            list.setAdapter(sectorAdapter);

// add button clicked to fill the data
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty fields and the "new" marker make the dialog append a fresh row.
                    sector_data("", "", "", "", "new");
                }
            });

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * st is either "new" or the decimal index of the row to replace; date1 is a yyyy-MM-dd string
     * or empty.
     */
    public void sector_data(String fr_loc, String to_loc, String day_cnt, String date1, String st) {
        try {
            final Dialog dl = new Dialog(this);
            dl.setContentView(R.layout.sectors_travelled_template);
            from_data = dl.findViewById(R.id.from_loc);
            to_data = dl.findViewById(R.id.to_loc);
            nosdays = dl.findViewById(R.id.nos_days);
            selectdate = dl.findViewById(R.id.date);
            submit = dl.findViewById(R.id.submit);

            from_data.setText(fr_loc.trim());
            to_data.setText(to_loc.trim());
            nosdays.setText(day_cnt.trim());
            // "Click" doubles as the empty-date marker that submit checks for.
            if (date1.trim().equals("")) {
                selectdate.setText("Click");
            } else {
                selectdate.setText(date1.trim());
            }

            // One adapter instance backs both location fields.
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,android.R.layout.simple_list_item_1);
            from_data.setAdapter(adapter);
            to_data.setAdapter(adapter);

            selectdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datefunction();
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (from_data.getText().toString().trim().equals("")) {
                        Toast.makeText(sectors_travelled.this, "Enter From Date", Toast.LENGTH_SHORT).show();
                    } else if (to_data.getText().toString().trim().equals("")) {
                        Toast.makeText(sectors_travelled.this, "Enter To Date", Toast.LENGTH_SHORT).show();
                    } else if (nosdays.getText().toString().trim().equals("")) {
                        Toast.makeText(sectors_travelled.this, "Enter No. of Days", Toast.LENGTH_SHORT).show();
                    } else if (selectdate.getText().toString().trim().equals("Click")) {
                        Toast.makeText(sectors_travelled.this, "Select Date", Toast.LENGTH_SHORT).show();
                    } else {
                        // Both apostrophe checks run, so both toasts can show, and flag stays
                        // false if either field fails.
                        boolean flag = true;
                        String frm = "From";
                        String to = "To";
                        try {
                            if (from_data.getText().toString().trim().contains("'")){
                                Toast.makeText(sectors_travelled.this, "Remove Apostrophe(') in "+frm+" Location", Toast.LENGTH_SHORT).show();
                                flag = false;
                            }
                            if (to_data.getText().toString().trim().contains("'")){
                                Toast.makeText(sectors_travelled.this, "Remove Apostrophe(') in "+to+" Location", Toast.LENGTH_SHORT).show();
                                flag = false;
                            }

                            if (flag) {
                                JSONObject sector_obj = new JSONObject();
                                sector_obj.put("from", from_data.getText().toString().trim());
                                sector_obj.put("to", to_data.getText().toString().trim());
                                // The date text is either what the picker wrote or the string
                                // passed in on edit.
                                sector_obj.put("date", selectdate.getText().toString().trim());
                                sector_obj.put("day", nosdays.getText().toString().trim());
                                if(st.trim().equals("new")){
                                    information_list.add(new demo_class(sector_obj.toString()));
                                    length = information_list.size();
                                    list.setAdapter(sectorAdapter);
                                    sectorAdapter.notifyDataSetChanged();
                                }
                                else{
                                    // Removing and then inserting at the same index keeps the row
                                    // in place; st "2" replaces the third row.
                                    information_list.remove(Integer.parseInt(st.trim()));
                                    information_list.add(Integer.parseInt(st.trim()),new demo_class(sector_obj.toString()));
                                    length = information_list.size();
                                    list.setAdapter(sectorAdapter);
                                    sectorAdapter.notifyDataSetChanged();
                                }
                                // The dialog closes only after a row was stored; on any failed
                                // check it stays open with the typed values.
                                dl.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            dl.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The picker opens on today's date, taken from Calendar, whose months are zero-based as the
     * picker expects.
     */
    public void datefunction() {
        try {
            final Calendar calendar = Calendar.getInstance();
            year1 = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day1 = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    year1 = year;
                    /* fetching month */
                    month = monthOfYear + 1;
                    day1 = dayOfMonth;
//adding 0 if length of date  is less tha 2
                    String dayy = ("" + day1), monthy = ("" + month);
                    // Single digits get a leading zero, so month 3 and day 7 become "03" and "07",
                    // keeping the yyyy-MM-dd shape the range parsing uses.
                    if (dayy.trim().length() == 1) {
                        dayy = "0" + dayy;
                    }

                    if (monthy.trim().length() == 1) {
                        monthy = "0" + monthy;
                    }

                    datestr = year1 + "-" + monthy + "-" + dayy;
                    selectdate.setText(datestr);
                }
            }, year1, month, day1);
            // If either bound is missing or not yyyy-MM-dd, parsing throws, the catch below takes
            // it, and the picker is never shown.
            final DateFormat sd = new SimpleDateFormat("yyyy-MM-dd");

            // Limits the choice to the trip range given by the caller.
            datePickerDialog.getDatePicker().setMinDate(sd.parse(from_datestr.trim()).getTime());
            datePickerDialog.getDatePicker().setMaxDate(sd.parse(to_datestr.trim()).getTime());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    // the adapter starts here

    /**
     * Draws each sector row and wires its edit and delete buttons to the row's position.
     */
    public class SectorAdapter extends ArrayAdapter<demo_class> {
        Context context;
        int resource;

        public SectorAdapter(Context context, int resource, List<demo_class> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            datalist = objects;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every row; convertView is never reused.
            convertView = LayoutInflater.from(context).inflate(this.resource, null, false);

            final TextView from1 = convertView.findViewById(R.id.from1);
            final TextView to1 = convertView.findViewById(R.id.to1);
            final TextView day1 = convertView.findViewById(R.id.day1);
            final TextView date1 = convertView.findViewById(R.id.date1);
            final Button edit = convertView.findViewById(R.id.edit);
            final Button delete = convertView.findViewById(R.id.delete);
            try {
                demo_class demo_obj = datalist.get(position);
                // Each row stores its JSON as text, so it is parsed again on every draw.
                JSONObject json_obj = new JSONObject(demo_obj.getdata());
                from1.setText(json_obj.getString("from"));
                to1.setText(json_obj.getString("to"));
                day1.setText(json_obj.getString("day"));
                date1.setText(json_obj.getString("date"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the position as text puts sector_data in replace mode for this row.
                    sector_data(from1.getText().toString().trim(), to1.getText().toString().trim(), day1.getText().toString().trim(), date1.getText().toString().trim(), position+"");
                }
            });


            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setTitle("Wish to delete selected Sector Travel?");

                    builder1.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The row is looked up by position and removed as an object
                                    // from the shared list.
                                    information_list.remove(information_list.get(position));
                                    // Setting the adapter again makes the list redraw without the
                                    // removed row.
                                    list.setAdapter(sectorAdapter);
                                    Toast.makeText(context, "Removed Successfully", Toast.LENGTH_SHORT).show();
                                }
                            });

                    //  Alert Window close
                    builder1.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // nothing
                                }
                            });


                    AlertDialog alert11 = builder1.create();

                    alert11.show();
                }
            });


            return convertView;
        }
    }

    // override back button
    @Override
    public void onBackPressed() {

        try {
            JSONArray returnData = new JSONArray();
            boolean flag = false;
            int i;

            for (i=0;i<information_list.size();i++){
                // The loop stops at the first such row, so i is its zero-based index; i of 2 gives
                // "sector No. 3".
                if (information_list.get(i).getdata().toString().contains("'")){
                    flag = true;
                    break;
                }
                // Each row's text is parsed again so the result holds objects rather than strings.
                returnData.put(new JSONObject(information_list.get(i).getdata()));
            }
            if (!flag) {
                // When the activity is embedded in a parent activity, the result must be set on
                // that parent for the caller to receive it.
                if (getParent() == null) {
                    Intent intent = new Intent();
                    intent.putExtra("json_sector", "" + returnData.toString());
                    intent.putExtra("json_sector_cnt", "" +information_list.size());
                    setResult(RESULT_OK, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("json_sector", "" + returnData.toString());
                    intent.putExtra("json_sector_cnt", "" + information_list.size());
                    getParent().setResult(RESULT_OK, intent);
                }
                // The result is set before super.onBackPressed finishes the activity, so the
                // caller receives it.
                super.onBackPressed();

            }else {
                Toast.makeText(this, "Remove Apostrophe(') in sector No. " + (i+1), Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through the same back handler, so it returns the same result and the
        // same apostrophe check applies.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);

    }
}
