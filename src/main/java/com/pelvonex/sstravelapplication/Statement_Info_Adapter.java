/*
 * Shows expense statement rows in a RecyclerView, one row per JSON string in the data list.
 * Binding parses the string and fills seven text fields; tapping a row opens statement_info with
 * those field values plus the year and email given to the constructor. The list is used as passed
 * in, so the caller owns it and must notify the adapter after changing it.
 */
package com.pelvonex.sstravelapplication;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Statement_Info_Adapter extends RecyclerView.Adapter<Statement_Info_Adapter.ViewHolder> {

  /**
   * Year and email never appear in a row; they are only forwarded as Intent extras when a row is
   * tapped.
   */
  String yr,email;
  ArrayList<String> data=new ArrayList<>();
    Context context;
    public Statement_Info_Adapter(ArrayList<String> data, Context context, String yr,String email){
        this.data=data;
        this.context=context;
        this.yr=yr;
        this.email=email;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_statement_templet,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // Each entry must be a JSON object with keys taf_no, purpose, loc, date, sts, adv and
            // nof_day; getString throws on a missing key, which ends the filling at that field.
            JSONObject object=new JSONObject(data.get(position));
            holder.tafno.setText(object.getString("taf_no"));
            holder.purpose.setText(object.getString("purpose"));
            holder.travelLocation.setText(object.getString("loc"));
            holder.date.setText(object.getString("date"));
            holder.status.setText(object.getString("sts"));
            holder.advance.setText(object.getString("adv"));
            holder.days.setText(object.getString("nof_day"));

            // The listener reads the holder's text at click time, so it sends the values of
            // whatever entry is bound then, each trimmed of surrounding spaces.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent info=new Intent(context,statement_info.class);
                    info.putExtra("taf",holder.tafno.getText().toString().trim());
                    info.putExtra("email",email);
                    info.putExtra("year",yr);
                    info.putExtra("sts",holder.status.getText().toString().trim());
                    info.putExtra("advance",holder.advance.getText().toString().trim());
                    info.putExtra("days",holder.days.getText().toString().trim());
                    info.putExtra("date",holder.date.getText().toString().trim());
                    info.putExtra("loc",holder.travelLocation.getText().toString().trim());
                    info.putExtra("purps",holder.purpose.getText().toString().trim());
                    context.startActivity(info);
                }
            });

        } catch (JSONException e) {
            // A parse failure is only printed; fields set before it keep their new text, while
            // later fields and the click listener keep their previous values.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds each view once when a row is inflated, so binding reuses these references instead of
     * searching the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
       public TextView tafno;
       public TextView purpose;
       public TextView travelLocation;
       public TextView date;
       public TextView status;
       public TextView advance,days;
       public LinearLayout ll;
        public ViewHolder(View itemView) {
            super(itemView);
            tafno=itemView.findViewById(R.id.tafno);
                purpose=itemView.findViewById(R.id.purpose);
                travelLocation=itemView.findViewById(R.id.travelLocation);
                date=itemView.findViewById(R.id.date);
                status=itemView.findViewById(R.id.status);
                advance=itemView.findViewById(R.id.advance);
                days=itemView.findViewById(R.id.days);
                ll=itemView.findViewById(R.id.l1);
        }
    }
}
