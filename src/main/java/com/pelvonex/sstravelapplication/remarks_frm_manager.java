/*
 * Shows a list of remark rows parsed from the JSON array in the "remarkjson" extra and lets the
 * user rewrite the employee remark of any row. information_list is the single shared store: the
 * adapter draws it, the edit dialog writes into it through setempinfo, and the submit button reads
 * it back. Submit turns every row into an object with "e_re", "a_re" and "sl", returns the array
 * and its size as string extras with RESULT_OK, and finishes. Leaving by back or the home arrow
 * returns no result, so edits reach the caller only through submit.
 */
package com.pelvonex.sstravelapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class remarks_frm_manager extends AppCompatActivity
{
    TextView tv;
    TextView et;
    Button submit, save;

    ListView list;
    remarksAdapter remarksadapter;

    // json
    int length = 0;
    List<RemarkTemp> information_list = new ArrayList<>();
    List<RemarkTemp> datalist = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarks_frm_manager);

        setTitle("Remarks");
        try {
            submit = findViewById(R.id.submit);
            list = findViewById(R.id.list);

            try {
                // A missing extra makes trim throw a NullPointerException that only the outer
                // catch takes, so the adapter and both listeners are never set.
                JSONArray remarks = new JSONArray(getIntent().getStringExtra("remarkjson").trim());
                length=remarks.length();
                for (int j=0;j<length;j++){
                    // Each element is turned back into text and parsed again by RemarkTemp, so
                    // non-object elements leave a row whose fields stay null.
                    information_list.add(new RemarkTemp(remarks.get(j).toString()));
                }

                remarksadapter = new remarksAdapter(this, R.layout.remark_from_manager_template, information_list);
                list.setAdapter(remarksadapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The approver remark becomes the dialog's read-only text and the employee
                    // remark its editable text; position tells the dialog which row to overwrite.
                    enter_data(information_list.get(position).apprInfo(),information_list.get(position).empInfo(),position);
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONArray remarks_array = new JSONArray();

                    for (int i = 0; i < information_list.size(); i++) {

                        try {
                            RemarkTemp temp = information_list.get(i);
                            JSONObject remarksObject = new JSONObject();
                            remarksObject.put("e_re", temp.empInfo());
                            remarksObject.put("a_re", temp.apprInfo());
                            remarksObject.put("sl", temp.slInfo());
                            remarks_array.put(remarksObject);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("returnremarks", (remarks_array.toString()));
                    // The count is sent as a string, for example "3" for three rows.
                    returnIntent.putExtra("returnremarkcnt",""+remarks_array.length());

                    // When the activity is embedded in a parent activity, the result must be set
                    // on that parent for the caller to receive it.
                    if (getParent() == null) {
                        setResult(RESULT_OK, returnIntent);
                    } else {
                        getParent().setResult(RESULT_OK, returnIntent);
                    }
                    finish();

                }
            });

            }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * One remark row. Edits change only emp_remark, while jdata keeps the JSON the row was built
     * from, so getInfo never reflects an edit.
     */
    public class RemarkTemp {
        String emp_remark, appr_remark,sl, jdata;

        RemarkTemp(String json) {
            try {
                JSONObject dataobj = new JSONObject(json);
                // get throws on a missing key, so parsing stops there and that field, the later
                // fields and jdata stay null.
                emp_remark = dataobj.get("e_re").toString().trim();
                appr_remark = dataobj.get("a_re").toString().trim();
                sl = dataobj.get("sl").toString().trim();
                this.jdata = json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String apprInfo() {
            return appr_remark.trim();
        }

        String empInfo() {
            return emp_remark.trim();
        }

        String slInfo() {
            return sl.trim();
        }
        void setempinfo(String entry) {
            this.emp_remark = entry;
        }
        String getInfo() { return this.jdata; }
    }

    /**
     * Draws each row's approver and employee remark into the template's two text views.
     */
    public class remarksAdapter extends ArrayAdapter<RemarkTemp> {
        Context context;
        int resource;

        public remarksAdapter(Context context, int resource, List<RemarkTemp> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            // Makes the activity's datalist the same list object as information_list, so
            // setempinfo edits show on the next redraw.
            datalist = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every row; convertView is never reused.
            convertView = LayoutInflater.from(context).inflate(this.resource, null, false);

            TextView m_remarks = convertView.findViewById(R.id.mgrremark);
            TextView e_remarks = convertView.findViewById(R.id.empremark);
            try {
                RemarkTemp temp = datalist.get(position);
                m_remarks.setText(temp.apprInfo());
                e_remarks.setText(temp.empInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * msg is the approver remark, shown as the dialog text and also as the toast when the field is
     * empty.
     */
    public void enter_data(String msg, String rem,int position){

        try{
            final Dialog dl = new Dialog(this);
            dl.setContentView(R.layout.remark_getinfo);

            tv=dl.findViewById(R.id.txt);
            et=dl.findViewById(R.id.et);
            save=dl.findViewById(R.id.save);

            tv.setText(msg.trim());
            et.setText(rem);

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a completely empty field is rejected; spaces alone pass and become an
                    // empty remark after the trim below.
                    if( et.getText().toString().isEmpty()){
                        Toast.makeText(remarks_frm_manager.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // Text holding an apostrophe is refused and the dialog stays open.
                        if (et.getText().toString().contains("'")){
                            Toast.makeText(remarks_frm_manager.this, "Remove Apostrophe(')", Toast.LENGTH_SHORT).show();
                        } else {
                            information_list.get(position).setempinfo(et.getText().toString().trim());
                            // Redraws the list so the edited row shows the new remark at once.
                            remarksadapter.notifyDataSetChanged();
                            dl.dismiss();
                        }
                    }
                }
            });
            dl.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like back, which finishes without a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
