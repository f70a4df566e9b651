/*
 * Shows one of several list screens inside a bottom sheet, picked by the integer id given to the
 * constructor together with a JSON array string and a year. The constructor parses the data once.
 * For ids 2, 3, 4 and 6 it keeps only rows whose trimmed "sts" matches that screen, and it stores
 * the row count in length, which the inner adapter reports. getView draws each row with an
 * id-specific layout, and the click handler reads the same arrays by position to open another
 * screen, confirm a cancellation through server_call, or dial a number. The year picker and search
 * box pass a new query to the host activity.
 */
package com.pelvonex.sstravelapplication;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields filled by the constructor and read later by onCreateView, the adapter and
 * the listeners. With the no-argument constructor length stays 0, so the list draws no rows, and
 * year stays null, so the year label reads "null".
 */
public class LiveTrackingFragment extends BottomSheetDialogFragment {
    Internet_status internetStatus;
    database db;
    ListView listView;
    TextView nodata;
    Cursor cursor;
    /**
     * exp_sts is the part of year after the underscore for ids 2, 3, 4 and 6, and only "NA" lets a
     * row click in ids 2 and 4 offer cancellation. search_query mirrors the search box text and is
     * reused by the year picker. tid and sid are set by that click and read later by server_call.
     * number is set by a row click or call button and read by makeCall, including after a
     * permission prompt.
     */
    String email, maindata, exp_sts,search_query,sid,tid,number;
    Context context;
    /**
     * id selects the screen, from 1 to 13. length is the row count the adapter returns: the full
     * array size, or for filtered ids the number of matching rows.
     */
    int id, length;
    String year;
    dialogList dialoglst;
    Activity activity;
    TextView title, year_text;
    CardView year_button;
    LinearLayout search_layout;
    SearchView listSearch;
    /**
     * jsonlist keeps each drawn row's JSON text. It is allocated only for ids 1, 7, 9 and 11,
     * which are the ids whose getView writes into it. tafno and srno are sized to the unfiltered
     * array and indexed by unfiltered position.
     */
    String s1,jsonlist[],tafno[],srno[];
    /**
     * jsonArray holds every parsed row. subjsonArray holds the filtered rows for ids 2, 3, 4 and
     * 6, and list positions index subjsonArray for those ids.
     */
    JSONArray jsonArray,subjsonArray;
    /**
     * Request code matched in onRequestPermissionsResult for the CALL_PHONE prompt.
     */
    private static final int REQUEST=112;
    static Dialog dialog;
    public LiveTrackingFragment(){
        // Empty strings rather than null, so later equals calls on search_query and exp_sts work;
        // the other fields keep their defaults, leaving id 0 and length 0.
        maindata=exp_sts=search_query=s1="";
    }
    /**
     * For ids 2, 3, 4 and 6, year must hold "<year>_<status>". "X_NA" gives year "X" and exp_sts
     * "NA". With no underscore, or an empty part after it ("X_"), year_parts[1] throws
     * ArrayIndexOutOfBoundsException. That is not a JSONException, so it escapes this constructor.
     */
    public LiveTrackingFragment(String data, int id, Context context,String year) {
        // Same empty-string defaults as the no-argument constructor; a JSON failure below leaves
        // them in place.
        maindata=exp_sts=search_query=s1="";
        try {
            this.context = context;
            this.id = id;
            maindata = data;
            // Id 10 sets length to 1 and stores year before the parse. Its data is a plain
            // "state_gst" string, so new JSONArray throws and the catch skips the rest. length
            // keeps 1 and exactly one row is drawn from maindata.
            if(id==10)
            {
                length=1;
                this.year = year;
            }
            // A string that is not a JSON array throws here, so every step below is skipped and
            // length, tafno and srno keep their earlier values; for any id but 10 that means
            // length 0 and an empty list.
            jsonArray=new JSONArray(maindata);
            length=jsonArray.length();
            // Sized from the full array even when a filter later shrinks length, because the loop
            // at the end fills them from every row.
            tafno=new String[length];
            srno=new String[length];
            // Stored before the id branches; ids 2, 3, 4 and 6 then replace it with the part
            // before the underscore.
            this.year = year;
            // These ids draw rows straight from jsonArray and save each row's text into jsonlist
            // as it is drawn.
            if(id==1||id==7||id==9||id==11) {
                jsonlist=new String[jsonArray.length()];
            }
            else if(id==2)
            {
                String year_parts[]=year.split("_");
                this.year = year_parts[0];
                exp_sts=year_parts[1];
                int count=jsonArray.length();
                subjsonArray=new JSONArray();
                // Keeps a row when its trimmed sts is one of the four waiting states, so leading
                // or trailing spaces in the data still match. Rows with sts "Waiting For Manager
                // 1", "Cancelled" and " Waiting For Manager " give two kept rows and length 2.
                for (int i=0;i<count;i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String sts=object.getString("sts");
                    if(sts.trim().equals("Waiting For Manager 2")||sts.trim().equals("Auto-Approved by manager 1")||sts.trim().equals("Waiting For Manager 1")||sts.trim().equals("Waiting For Manager")) {
                        subjsonArray.put(object);
                    }
                }
                // The adapter then shows only kept rows, and list positions index subjsonArray,
                // not jsonArray.
                length=subjsonArray.length();
            }
            else if(id==3)
            {
                String year_parts[]=year.split("_");
                this.year = year_parts[0];
                exp_sts=year_parts[1];
                int count=jsonArray.length();
                subjsonArray=new JSONArray();
                // Keeps rows with any of the three rejected states after trimming.
                for (int i=0;i<count;i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String sts=object.getString("sts");
                    if(sts.trim().equals("Rejected by Manager 1")||sts.trim().equals("Rejected by Manager")||sts.trim().equals("Rejected by Manager 2")) {
                        subjsonArray.put(object);
                    }
                }
                length=subjsonArray.length();
            }
            else if(id==4)
            {
                String year_parts[]=year.split("_");
                this.year = year_parts[0];
                exp_sts=year_parts[1];
                int count=jsonArray.length();
                subjsonArray=new JSONArray();
                // Keeps rows with any of the three travel-desk states; getView for id 4 writes the
                // same status text into the remark view.
                for (int i=0;i<count;i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String sts=object.getString("sts");
                    if(sts.trim().equals("To Travel Desk")||sts.trim().equals("You Can Travel")||sts.trim().equals("Mailed to Travel Desk")) {
                        subjsonArray.put(object);
                    }
                }
                length=subjsonArray.length();
            }
            else if(id==6)
            {
                String year_parts[]=year.split("_");
                this.year = year_parts[0];
                exp_sts=year_parts[1];
                int count=jsonArray.length();
                subjsonArray=new JSONArray();
                // Keeps only rows whose trimmed sts is exactly "Cancelled"; a different case such
                // as "cancelled" is dropped.
                for (int i=0;i<count;i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String sts=object.getString("sts");
                    if(sts.trim().equals("Cancelled")) {
                        subjsonArray.put(object);
                    }
                }
                length=subjsonArray.length();
            }
            // Runs over every unfiltered row. A row without "tid" or "taf_sl" throws, the catch
            // ends the constructor, and that entry and all later ones stay null. The filtering
            // above is already done, so length is unaffected. server_call later reads tafno[0].
            for(int j=0;j<jsonArray.length();j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                tafno[j]=jsonObject.getString("tid");
                srno[j]=jsonObject.getString("taf_sl");
            }
        } catch (JSONException e) {
            // Printed and otherwise ignored; the fragment is still created with whatever fields
            // were set before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The handler installed next replaces the process-wide default for uncaught exceptions,
        // covering every thread without its own handler, each time this fragment is created.
        super.onCreate(savedInstanceState);
        //CUSTOM EXCEPTION HANDLER
        Thread.setDefaultUncaughtExceptionHandler(new CustomExHandler());

        internetStatus = new Internet_status(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view lookup and listener setup below sits inside one try, so a failure part way
        // leaves the remaining widgets unset but still returns the inflated view.
        View view = inflater.inflate(R.layout.custom_list, container, false);
        try {
            activity = getActivity();
            db = new database(getContext());
            //Fetch email_id from local storage
            cursor = db.showlogin();
            // Takes column 1 of the last login row when any rows exist; with an empty cursor email
            // stays null. The cursor is closed either way.
            if (cursor.getCount() != 0) {
                if (cursor.moveToLast()) {
                    email = cursor.getString(1);
                }
            }
            cursor.close();
            nodata = view.findViewById(R.id.nodata);
            title = view.findViewById(R.id.title);
            year_button = view.findViewById(R.id.year);
            year_text = view.findViewById(R.id.year_text);
            search_layout = view.findViewById(R.id.search_layut);
            listSearch = view.findViewById(R.id.listSearch);
            // Concatenating with an empty string turns a null year into the text "null" instead of
            // throwing. For ids 2, 3, 4 and 6 this shows only the part before the underscore.
            year_text.setText("" + year);
            year_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showYearDialog();
                }
            });
            // ADDING TITLE
            if (id == 1) {
                title.setText("Open TAF");
                // Only id 1 makes the search box visible here; other ids leave it as the layout
                // defines it.
                search_layout.setVisibility(View.VISIBLE);
            } else if (id == 2) {
                title.setText("TAF Waiting Approvals");
            } else if (id == 3) {
                title.setText("TAF Rejected");
            } else if (id == 4) {
                title.setText("TAF Approved");
            } else if (id == 5 || id == 7) {
                // Ids 5 and 7 share a title but use different row layouts in getView.
                title.setText("TID DETAILS");
            } else if (id == 6) {
                title.setText("TAF Cancelled");
            }
            else if (id == 8) {
                title.setText("BRANCH ACCOUNTANT");
            } else if (id == 9) {
                title.setText("ADDITIONAL ADVANCE DETAILS");
            } else if (id == 10) {
                title.setText("STATE GST NUMBER");
            }
            else if (id == 11) {
                title.setText("ADVANCE APPROVAL STATUS");
            }
            else if (id == 12) {
                title.setText("STATEMENT SUBMITTED");
            } else if (id == 13) {
                title.setText("STATEMENT APPROVED");
            }
            listView = view.findViewById(R.id.list);
            // The layout passed here is never used to draw rows, because getView inflates its own
            // layout per id. The adapter has no items of its own, and its count comes from length.
            dialoglst = new dialogList(getContext(), R.layout.taf_information);
            listView.setAdapter(dialoglst);
            listView.setTextFilterEnabled(true);
            // Clicks are handled per id: 1 opens the edit screen, 2 and 4 offer cancellation, 8
            // offers a call, and 12 and 13 open the statement view. A click in any other id does
            // nothing. Any exception, including a bad index or missing key, is printed and the
            // click is dropped.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try{
                        if(id==1)
                        {
                            Intent intent = new Intent(context, Edit_TAF.class);
                            // jsonlist[i] was filled when getView drew row i, which happens before
                            // that row can be clicked. The year passed on is the constructor's
                            // year.
                            intent.putExtra("jsondata", jsonlist[i].trim());
                            intent.putExtra("yeardata", year);
                            // throws if the stored row is not valid JSON, skipping the start
                            JSONObject jsonObject=new JSONObject(jsonlist[i].trim());
                            startActivity(intent);
                        }
                        else if(id==2||id==4)
                        {
                            // Cancellation is offered only when the status part after the
                            // underscore is exactly "NA"; with "2024_X", for example, the toast
                            // shows instead.
                            if(exp_sts.equals("NA"))
                            {
                                // The clicked position indexes the filtered rows. They are
                                // captured here because server_call reads tid and sid later.
                                tid=subjsonArray.getJSONObject(i).getString("tid");
                                sid=subjsonArray.getJSONObject(i).getString("taf_sl");
                                // The labels are attached by role: "No" is the positive button and
                                // only closes the dialog, while "Yes" is the negative button and
                                // sends the cancel request. setCancelable(false) forces one of the
                                // two.
                                AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.RoundShapeTheme);
                                builder.setMessage("Are you sure you wish to cancel journey detail?")
                                        .setCancelable(false)
                                        .setPositiveButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.cancel();
                                            }
                                        })
                                        .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // server_call reads the tid and sid captured above
                                                // and the year field.
                                                server_call(1);
                                                dialogInterface.cancel();
                                            }
                                        });
                                AlertDialog alertDialog=builder.create();
                                alertDialog.show();
                            }
                            else
                            {
                                Toast.makeText(context, "Not Applicable", Toast.LENGTH_LONG).show();
                            }
                        }
                        else if(id==8)
                        {
                            // Id 8 is unfiltered, so the click position indexes jsonArray
                            // directly.
                            number=jsonArray.getJSONObject(i).getString("mob");
                            AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.RoundShapeTheme);
                            builder.setMessage("Are you sure you wish to make call?")
                                    .setCancelable(false)
                                    .setPositiveButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    })
                                    .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in and does not place the call, so this path runs
                                            // without a permission prompt.
                                            makeCall();
                                        }
                                    });
                            AlertDialog alertDialog=builder.create();
                            alertDialog.show();
                        }
                        else if(id==12||id==13)
                        {
                            // Passes the trimmed taf_no and the row's yot to the statement view.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Intent intent = new Intent(context, travel_expense_stmt_complete_view.class);
                            intent.putExtra("taf_no_data", jsonObject.getString("taf_no").trim());
                            intent.putExtra("select_year", jsonObject.getString("yot"));
                            startActivity(intent);
                        }
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            // Lets the list scroll inside the bottom sheet. Away from the top, its touches ask the
            // parent not to intercept, so a drag scrolls the list. At the top the listener is
            // removed, so a downward drag can move the sheet. The check runs only when the scroll
            // state changes.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int i) {
                    if (listIsAtTop(listView)) {
                        listView.setOnTouchListener(null);
                    } else {
                        listView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                // Returning false leaves the event to the list itself, which still
                                // scrolls.
                                return false;
                            }
                        });
                    }
                }

                @Override
                public void onScroll(AbsListView view, int i, int i1, int i2) {
                }
            });
            listSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // The cast requires the host to be home_screen. It reloads with the query, the
                    // year shown in the label and mode 1, and then this sheet closes.
                    search_query = s;
                    ((home_screen) getActivity()).execquery(search_query, year_text.getText().toString(),1);
                    dismiss();
                    // Returning false lets SearchView run its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Only stored here; the year picker reads it when a year is chosen.
                    search_query = s;
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }
    /**
     * Returns false at the first permission not granted, and true when all are granted. Below
     * Android 6.0, or when context or permissions is null, nothing is checked and the result is
     * true.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, matching the single CALL_PHONE request. A denial or an
        // empty result, as when the prompt is interrupted, shows the toast. Other request codes
        // are ignored.
        switch (requestCode) {
            case REQUEST : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall();
                } else {
                    Toast.makeText(context, "Need permission to make call", Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }
    public void makeCall() {
        // number was set by the row click or call button before this runs.
        Uri call = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_DIAL, call);
        startActivity(intent);
    }
    /**
     * With no child views the list counts as at the top. Otherwise only the top edge of the first
     * visible child is compared with 0, so any child flush with the list's top counts.
     */
    public static boolean listIsAtTop(ListView listView) {
        if (listView.getChildCount() == 0) return true;
        return listView.getChildAt(0).getTop() == 0;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Forces the sheet fully expanded each time the dialog is shown, instead of its default
        // partial height. BottomSheetBehavior.from needs the view with id chkk to be a
        // CoordinatorLayout child carrying a bottom sheet behavior.
        final Dialog d = super.onCreateDialog(savedInstanceState);
        try {
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    CoordinatorLayout coordinatorLayout = d.findViewById(R.id.main_content);
                    FrameLayout bottomSheet = d.findViewById(R.id.chkk);
                    BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                    behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Builds a year picker around the current year. A year that does not parse as an integer, such
     * as null, throws NumberFormatException, which the catch prints, and no picker appears.
     */
    public void showYearDialog() {
        try {
            final Dialog d = new Dialog(context);
            d.setTitle("Year Picker");
            d.setContentView(R.layout.yeardialog);
            Button button = d.findViewById(R.id.button1);
            Button button2 = d.findViewById(R.id.button2);
            final NumberPicker nopicker = d.findViewById(R.id.numberPicker1);
            // The range is fifty years either side, so year 2024 gives 1974 to 2074. The value is
            // set last, after both bounds, so it sits inside the new range.
            nopicker.setMaxValue(Integer.parseInt(year) + 50);
            nopicker.setMinValue(Integer.parseInt(year) - 50);
            // Without wrapping, scrolling stops at the range ends instead of rolling over.
            nopicker.setWrapSelectorWheel(false);
            nopicker.setValue(Integer.parseInt(year));
            // Keeps the picker's text field from taking focus, so the value changes by scrolling
            // rather than typing.
            nopicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picking a year closes both the picker and this sheet, then asks home_screen
                    // to reload for that year. Other hosts only close the sheet.
                    year_text.setText(String.valueOf(nopicker.getValue()));
                    d.dismiss();
                    dismiss();
                    if (!(getActivity() instanceof home_screen))
                        return;
                    // The last text typed in the search box is reused with the new year; with
                    // none, "0" is sent in its place.
                    if (!search_query.equals(""))
                        ((home_screen) getActivity()).execquery(search_query, year_text.getText().toString(),1);
                    else
                        ((home_screen) getActivity()).execquery("0", year_text.getText().toString(),1);
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel closes only the picker; this sheet stays open.
                    d.dismiss();
                }
            });
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a four-slot argument array for Asynch_GET: slot 0 holds the request URL, slot 1 the
     * method, slot 3 the string "PROGRESS", and slot 2 stays null. Only nos 1 fills it; any other
     * value sends all four slots as null. The URL path carries tid, sid and year, so for ids 2 and
     * 4 it uses the year part before the underscore.
     */
    public void server_call(int nos)
    {
        String link[]=new String[4];
        if(nos==1)
        {
            link[0]="https://travel-api.example/IpSrvc.svc/cancel_taf/"+tid+"/"+sid+"/"+year;
            link[1]="GET";
            link[3]="PROGRESS";
        }
        // The response text arrives in responsecall and a failure in exceptioncall; both use the
        // context stored by the constructor.
        Asynch_GET asynch_get=new Asynch_GET(context, new AsynchCallback() {
            @Override
            public void responsecall(String data) {
                try {
                    if (nos == 1) {
                        ImageView imageView = new ImageView(context);
                        imageView.setImageResource(R.drawable.cancel);
                        // The if below has no braces, so the whole builder chain from setMessage
                        // to show is its body; the toast after it runs for every response.
                        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.RoundShapeTheme);
                        // The confirmation appears only when the response says the journey was
                        // cancelled. Pressing OK closes this sheet.
                        if (data.trim().contains("Cancelled"))
                        alert.setMessage("TAF is cancelled, kindly cancel the booking if done.Please ensure the hotel/travel tickets are also cancelled manually(if any)")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dismiss();
                                    }
                                })
                                .setView(imageView)
                                .create()
                                .show();
                        // Shows the raw response text whatever it contains, so a reply that does
                        // not mention "Cancelled" is reported only by this toast.
                        Toast.makeText(context, "" + data, Toast.LENGTH_SHORT).show();
                        // Refreshes the host when it is Edit_TAF, passing tafno[0], the tid of the
                        // first unfiltered row from the constructor, with the year label. Any
                        // other host makes the cast throw, and the catch prints it.
                        if (data.trim().contains("Cancelled")&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                            ((Edit_TAF) getActivity()).execquery(tafno[0], year_text.getText().toString());
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception ex) {
                // Only a toast; the sheet stays open and nothing is retried.
                Toast.makeText(context, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        });
        asynch_get.execute(link);
    }

    /**
     * The adapter holds no items of its own. The count comes from the outer length field, and
     * every row is read from the outer JSON arrays by position.
     */
    class dialogList extends ArrayAdapter<String> implements Filterable {
        private LayoutInflater inflater;
        private int resource;

        public dialogList(Context context, int resource_layout) {
            super(context, resource_layout);
            resource = resource_layout;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reading the outer field means the list follows whatever the constructor computed;
            // for ids 2, 3, 4 and 6 it is the filtered count.
            return length;
        }

        @Nullable
        @Override
        public String getItem(int position) {
            // No item objects are kept, so every position returns null and id 0; the click handler
            // indexes the outer arrays instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Each branch inflates a fresh layout and ignores the recycled convertView. A row
            // whose lookup fails keeps whatever was set before the exception, and an id outside 1
            // to 13 returns convertView unchanged.
            JSONObject jsonObject;
            if (id == 1) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.taf_information, null);
                    jsonObject = jsonArray.getJSONObject(position);
                    // Saved for the click handler, which passes this text on to the edit screen.
                    jsonlist[position]=jsonObject.toString();
                    // Hidden once any row is drawn; with zero rows getView never runs and the
                    // label keeps its layout state.
                    nodata.setVisibility(View.GONE);
                    TextView refno = convertView.findViewById(R.id.refno);
                    refno.setText(jsonObject.getString("taf_no"));
                    TextView purpose = convertView.findViewById(R.id.purpose);
                    purpose.setText(jsonObject.getString("purpose"));
                    TextView tavel_location = convertView.findViewById(R.id.travel_loc);
                    tavel_location.setText(jsonObject.getString("loc_of_vst"));
                    TextView no_of_days = convertView.findViewById(R.id.no_of_day);
                    no_of_days.setText(jsonObject.getString("no_of_days"));
                    TextView advance = convertView.findViewById(R.id.advance);
                    advance.setText(jsonObject.getString("adv_amt"));
                    TextView advsts = convertView.findViewById(R.id.advsts);
                    advsts.setText(jsonObject.getString("adv_status"));
                    TextView stmsts = convertView.findViewById(R.id.stmsts);
                    stmsts.setText(jsonObject.getString("exp_status"));
                    TextView remarks = convertView.findViewById(R.id.remark);
                    remarks.setText(jsonObject.getString("remarks"));
                    // Replaces the tid stored here by the constructor with this row's taf_no, but
                    // only once the row has been drawn.
                    tafno[position]=refno.getText().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (id == 2) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.taf_wait_reject, null);
                    // position indexes the filtered array, matching the click handler.
                    jsonObject = subjsonArray.getJSONObject(position);
                    String sts=jsonObject.getString("sts");
                    // Two approval levels are shown: "Waiting For Manager 2" gives Approved then
                    // Approve Pending, while plain "Waiting For Manager" gives Approve Pending
                    // then Not Required. Every filtered row matches one branch, since the filter
                    // used the same trimmed names.
                    if(sts.trim().equals("Waiting For Manager 2")) {
                        ((TextView) convertView.findViewById(R.id.level1)).setText("Approved");
                        ((TextView) convertView.findViewById(R.id.level2)).setText("Approve Pending");
                    }
                    else if(sts.trim().equals("Auto-Approved by manager 1")) {
                        ((TextView) convertView.findViewById(R.id.level1)).setText("Auto-Approve");
                        ((TextView) convertView.findViewById(R.id.level2)).setText("Approve Pending");
                    }
                    else if(sts.trim().equals("Waiting For Manager 1")) {
                        ((TextView) convertView.findViewById(R.id.level1)).setText("Approve Pending");
                        ((TextView) convertView.findViewById(R.id.level2)).setText("Approve Pending");
                    }
                    else if(sts.trim().equals("Waiting For Manager")) {
                        ((TextView) convertView.findViewById(R.id.level1)).setText("Approve Pending");
                        ((TextView) convertView.findViewById(R.id.level2)).setText("Not Required");
                    }
                    nodata.setVisibility(View.GONE);
                    TextView srno = convertView.findViewById(R.id.srno);
                    srno.setText(jsonObject.getString("taf_sl"));
                    TextView from = convertView.findViewById(R.id.from);
                    from.setText(jsonObject.getString("from_loc"));
                    TextView to_loc = convertView.findViewById(R.id.to);
                    to_loc.setText(jsonObject.getString("to_loc"));
                    TextView traveldate = convertView.findViewById(R.id.traveldate);
                    traveldate.setText(jsonObject.getString("dat_of_trvl"));
                    TextView mode = convertView.findViewById(R.id.mode);
                    mode.setText(jsonObject.getString("mode_of_trvl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == 3) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.taf_wait_reject, null);
                    jsonObject = subjsonArray.getJSONObject(position);
                    String sts=jsonObject.getString("sts");
                    // The first two rejected states give the same labels, while "Rejected by
                    // Manager 2" shows the first level approved and the second denied.
                    if(sts.trim().equals("Rejected by Manager 1")) {
                        ((TextView) convertView.findViewById(R.id.level1)).setText("Request Denied");
                        ((TextView) convertView.findViewById(R.id.level2)).setText("Not Required");
                    }
                    else if(sts.trim().equals("Rejected by Manager")) {
                        ((TextView) convertView.findViewById(R.id.level1)).setText("Request Denied");
                        ((TextView) convertView.findViewById(R.id.level2)).setText("Not Required");
                    }
                    else if(sts.trim().equals("Rejected by Manager 2")) {
                        ((TextView) convertView.findViewById(R.id.level1)).setText("Approved");
                        ((TextView) convertView.findViewById(R.id.level2)).setText("Request Denied");
                    }
                    nodata.setVisibility(View.GONE);
                    TextView srno = convertView.findViewById(R.id.srno);
                    srno.setText(jsonObject.getString("taf_sl"));
                    TextView from = convertView.findViewById(R.id.from);
                    from.setText(jsonObject.getString("from_loc"));
                    TextView to_loc = convertView.findViewById(R.id.to);
                    to_loc.setText(jsonObject.getString("to_loc"));
                    TextView traveldate = convertView.findViewById(R.id.traveldate);
                    traveldate.setText(jsonObject.getString("dat_of_trvl"));
                    TextView mode = convertView.findViewById(R.id.mode);
                    mode.setText(jsonObject.getString("mode_of_trvl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == 4) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.tafapprove, null);
                    jsonObject = subjsonArray.getJSONObject(position);
                    String sts=jsonObject.getString("sts");
                    // The remark repeats the trimmed status; each filtered row matches one of
                    // these three.
                    if(sts.trim().equals("To Travel Desk")) {
                        ((TextView) convertView.findViewById(R.id.remark)).setText("To Travel Desk");
                    }
                    else if(sts.trim().equals("You Can Travel")) {
                        ((TextView) convertView.findViewById(R.id.remark)).setText("You Can Travel");
                    }
                    else if(sts.trim().equals("Mailed to Travel Desk")) {
                        ((TextView) convertView.findViewById(R.id.remark)).setText("Mailed to Travel Desk");
                    }
                    nodata.setVisibility(View.GONE);
                    TextView srno = convertView.findViewById(R.id.srno);
                    srno.setText(jsonObject.getString("taf_sl"));
                    TextView from = convertView.findViewById(R.id.from);
                    from.setText(jsonObject.getString("from_loc"));
                    TextView to_loc = convertView.findViewById(R.id.to);
                    to_loc.setText(jsonObject.getString("to_loc"));
                    TextView traveldate = convertView.findViewById(R.id.traveldate);
                    traveldate.setText(jsonObject.getString("dat_of_trvl"));
                    TextView mode = convertView.findViewById(R.id.mode);
                    mode.setText(jsonObject.getString("mode_of_trvl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == 5) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.tid_details, null);
                    // Id 5 is unfiltered and reads the keys "from", "to", "dot", "mot" and
                    // "flight", unlike the from_loc and to_loc of the other layouts.
                    jsonObject = jsonArray.getJSONObject(position);
                    nodata.setVisibility(View.GONE);
                    TextView tid = convertView.findViewById(R.id.tid);
                    tid.setText(jsonObject.getString("tid"));
                    TextView from = convertView.findViewById(R.id.from);
                    from.setText(jsonObject.getString("from"));
                    TextView to_dest = convertView.findViewById(R.id.to);
                    to_dest.setText(jsonObject.getString("to"));
                    TextView traveldate = convertView.findViewById(R.id.dot);
                    traveldate.setText(jsonObject.getString("dot"));
                    TextView mode = convertView.findViewById(R.id.mot);
                    mode.setText(jsonObject.getString("mot"));
                    TextView flight = convertView.findViewById(R.id.flight);
                    flight.setText(jsonObject.getString("flight"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (id == 6) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.tafapprove, null);
                    jsonObject = subjsonArray.getJSONObject(position);
                    String sts=jsonObject.getString("sts");
                    // The remark below shows sts as received, without trimming.
                    nodata.setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.remark)).setText(sts);
                    TextView srno = convertView.findViewById(R.id.srno);
                    srno.setText(jsonObject.getString("taf_sl"));
                    TextView from = convertView.findViewById(R.id.from);
                    from.setText(jsonObject.getString("from_loc"));
                    TextView to_loc = convertView.findViewById(R.id.to);
                    to_loc.setText(jsonObject.getString("to_loc"));
                    TextView traveldate = convertView.findViewById(R.id.traveldate);
                    traveldate.setText(jsonObject.getString("dat_of_trvl"));
                    TextView mode = convertView.findViewById(R.id.mode);
                    mode.setText(jsonObject.getString("mode_of_trvl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == 7) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.taf_status_detail, null);
                    jsonObject = jsonArray.getJSONObject(position);
                    jsonlist[position]=jsonObject.toString();
                    nodata.setVisibility(View.GONE);
                    TextView sno = convertView.findViewById(R.id.srno);
                    sno.setText(jsonObject.getString("taf_sl"));
                    TextView tid = convertView.findViewById(R.id.tid);
                    tid.setText(jsonObject.getString("tid"));
                    TextView from = convertView.findViewById(R.id.from);
                    from.setText(jsonObject.getString("from_loc"));
                    TextView dest = convertView.findViewById(R.id.to);
                    dest.setText(jsonObject.getString("to_loc"));
                    TextView date = convertView.findViewById(R.id.traveldate);
                    date.setText(jsonObject.getString("dat_of_trvl"));
                    TextView mode = convertView.findViewById(R.id.mode);
                    mode.setText(jsonObject.getString("mode_of_trvl"));
                    String data=jsonObject.getString("booking_det");
                    // booking_det must hold three slash-separated parts, so "AB12/10:30/4500"
                    // gives flight number AB12, time 10:30 and fare 4500. Fewer parts throw
                    // ArrayIndexOutOfBoundsException after the earlier fields are set, and the
                    // catch leaves the rest as the layout had them.
                    String booking_parts[]=data.split("/");
                    TextView flight_no = convertView.findViewById(R.id.flightno);
                    flight_no.setText(booking_parts[0]);
                    TextView flight_time = convertView.findViewById(R.id.flighttime);
                    flight_time.setText(booking_parts[1]);
                    TextView approx_fare = convertView.findViewById(R.id.approxfare);
                    approx_fare.setText(booking_parts[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == 8) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.branch_admin, null);
                    jsonObject = jsonArray.getJSONObject(position);
                    nodata.setVisibility(View.GONE);
                    TextView empno = convertView.findViewById(R.id.empno);
                    empno.setText(jsonObject.getString("emp_no"));
                    TextView name = convertView.findViewById(R.id.empname);
                    name.setText(jsonObject.getString("emp_name"));
                    TextView mobilno = convertView.findViewById(R.id.mobilno);
                    mobilno.setText(jsonObject.getString("mob"));
                    ImageButton call = convertView.findViewById(R.id.call);
                    call.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Takes the number from the row's visible text, so makeCall and a
                            // later permission result dial this row.
                            number = mobilno.getText().toString();
                            // Runtime permission is checked only on Android 6.0 and above; older
                            // versions go straight to the dialer.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String[] PERMISSIONS = {Manifest.permission.CALL_PHONE};
                                if (!hasPermissions(context, PERMISSIONS)) {
                                    // Asked through the fragment, so the answer reaches
                                    // onRequestPermissionsResult below.
                                    requestPermissions(PERMISSIONS, REQUEST);
                                } else {
                                    makeCall();
                                }
                            } else {
                                makeCall();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (id == 9) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.additional_advance_detail, null);
                    jsonObject = jsonArray.getJSONObject(position);
                    jsonlist[position]=jsonObject.toString();
                    nodata.setVisibility(View.GONE);
                    TextView tafno = convertView.findViewById(R.id.tafno);
                    tafno.setText(jsonObject.getString("taf_no"));
                    TextView yot = convertView.findViewById(R.id.yot);
                    yot.setText(jsonObject.getString("yot"));
                    TextView adv = convertView.findViewById(R.id.adv);
                    adv.setText(jsonObject.getString("new_amt"));
                    TextView xtraamt = convertView.findViewById(R.id.xtraamt);
                    xtraamt.setText(jsonObject.getString("ex_amt"));
                    TextView date = convertView.findViewById(R.id.date);
                    date.setText(jsonObject.getString("date"));
                    TextView status = convertView.findViewById(R.id.status);
                    status.setText(jsonObject.getString("status"));
                    TextView remarks = convertView.findViewById(R.id.remark);
                    remarks.setText(jsonObject.getString("remark"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (id == 10) {
                try {
                    // Id 10 draws from maindata rather than any JSON array; length is 1, so this
                    // runs once.
                    convertView = getLayoutInflater().inflate(R.layout.gst_state, null);
                    nodata.setVisibility(View.GONE);
                    // "S_G" shows state S and GST number G. maindata must contain an underscore,
                    // or state_gst[1] throws and the row stays blank.
                    String state_gst[]=maindata.split("_");
                    TextView state= convertView.findViewById(R.id.state);
                    TextView gstno= convertView.findViewById(R.id.gstno);
                    state.setText(state_gst[0]);
                    gstno.setText(state_gst[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (id == 11) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.advance_approval_status_templet, null);
                    jsonObject = jsonArray.getJSONObject(position);
                    nodata.setVisibility(View.GONE);
                    TextView srno = convertView.findViewById(R.id.slno);
                    TextView request_date = convertView.findViewById(R.id.requestdDate);
                    TextView amt = convertView.findViewById(R.id.amt);
                    TextView remark = convertView.findViewById(R.id.remark);
                    TextView mgr_status = convertView.findViewById(R.id.mgrstatus);
                    TextView amtstatus = convertView.findViewById(R.id.amtstatus);;
                    srno.setText(jsonObject.getString("tid"));
                    request_date.setText(jsonObject.getString("date"));
                    amt.setText(jsonObject.getString("new_amt"));
                    remark.setText(jsonObject.getString("remark"));
                    // Status is trimmed and lower-cased with Locale.ROOT, so " Approved " matches
                    // "approved" on any device locale. A status matching none of the three leaves
                    // both status fields as the layout defines them.
                    if(jsonObject.getString("status").trim().toLowerCase(Locale.ROOT).equals("approved")) {
                        mgr_status.setText("Approved");
                        amtstatus.setText("Pending");

                    }
                    else if(jsonObject.getString("status").trim().toLowerCase(Locale.ROOT).equals("waiting for approval")) {
                        mgr_status.setText("Waiting For Approval");
                        amtstatus.setText("NA");
                    }
                    else if(jsonObject.getString("status").trim().toLowerCase(Locale.ROOT).equals("processed")) {
                        mgr_status.setText("Approved");
                        amtstatus.setText("Processed");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (id == 12) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.statement_submitted_templet, null);
                    // Ids 12 and 13 are unfiltered, and the click handler reads taf_no and yot
                    // from the same row.
                    jsonObject = jsonArray.getJSONObject(position);
                    nodata.setVisibility(View.GONE);
                    TextView tafno = convertView.findViewById(R.id.tafno);
                    TextView yot = convertView.findViewById(R.id.yot);
                    TextView app1 = convertView.findViewById(R.id.app1);
                    TextView app2 = convertView.findViewById(R.id.app2);
                    TextView acnt = convertView.findViewById(R.id.account);
                    tafno.setText(jsonObject.getString("taf_no"));
                    yot.setText(jsonObject.getString("yot"));
                    app1.setText(jsonObject.getString("app1"));
                    app2.setText(jsonObject.getString("app2"));
                    acnt.setText(jsonObject.getString("acnt"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (id == 13) {
                try {
                    convertView = getLayoutInflater().inflate(R.layout.statement_approved_templet, null);
                    jsonObject = jsonArray.getJSONObject(position);
                    nodata.setVisibility(View.GONE);
                    TextView tafno = convertView.findViewById(R.id.tafno);
                    TextView yot = convertView.findViewById(R.id.yot);
                    TextView tid = convertView.findViewById(R.id.tid);
                    TextView empname = convertView.findViewById(R.id.empno);
                    tafno.setText(jsonObject.getString("taf_no"));
                    yot.setText(jsonObject.getString("yot"));
                    tid.setText(jsonObject.getString("tid"));
                    empname.setText(jsonObject.getString("emp_name"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }
}
