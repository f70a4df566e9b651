/*
 * Fetches place-name suggestions from the web service as the user types into a location field.
 * performFiltering runs on the Filter's worker thread, so it calls Asynch_GET.fetch synchronously,
 * parses the JSON array and keeps each distinct loc value. publishResults then swaps the list on
 * the UI thread. getCount and getItem read that list, not the ArrayAdapter's own storage.
 */
package com.pelvonex.sstravelapplication;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Suggests place names for the location fields: each typed text is looked up with
 * location_list/<text>, and the list shows the names of the latest lookup.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Replaced as a whole by publishResults and never changed in place; it starts empty, so
     * nothing is offered before the first lookup.
     */
    private ArrayList<String> data = new ArrayList<>();
    /**
     * The typed text is appended to this address as it stands.
     */
    private String server = "https://travel-api.example/IpSrvc.svc/location_list/";

    public AutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    public int getCount() {
        return data.size();
    }

    public String getItem(int position) {
        return data.get(position);
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Null or empty text skips the request and leaves the count at 0.
                if (constraint != null && constraint.length() > 0) {
                    try {
                        JSONArray array = new JSONArray(Asynch_GET.fetch(server + constraint, "GET", null));
                        ArrayList<String> names = new ArrayList<>();
                        for (int position = 0; position < array.length(); position++) {
                            String name = array.getJSONObject(position).getString("loc");
                            // Keeps only the first occurrence, in reply order: locs Pune, Goa,
                            // Pune give [Pune, Goa].
                            if (!names.contains(name))
                                names.add(name);
                        }
                        filterResults.values = names;
                        filterResults.count = names.size();
                    } catch (Exception ex) {
                        // A network or parse failure is only logged; the results stay empty with
                        // count 0.
                        ex.printStackTrace();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A count of 0 keeps the previous list in data and only signals invalidation to
                // the view.
                if (results != null && results.count > 0) {
                    data = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
