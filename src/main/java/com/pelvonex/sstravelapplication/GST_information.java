/*
 * Shows two searchable lists, one of branch cities and one of states, and turns a tap on a row
 * into a detail view for that row. onCreate fills both name lists, hides both info panels and
 * wires two toggle views so that at most one panel is visible. It then attaches adapters,
 * row-click handlers and search filters. A branch tap reads four string resources for that branch
 * and passes them to dialog, which shows them and offers a plain-text share. A state tap appends
 * an underscore and a fixed code to the state name and hands the result to
 * bottomSheetForLiveScreen, which shows LiveTrackingFragment.
 */
package com.pelvonex.sstravelapplication;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list, adapter and view references for the screen. onCreate assigns them, and the
 * anonymous listeners it creates read them later, after onCreate has returned.
 */
public class GST_information extends AppCompatActivity {

    /**
     * Filled once in onCreate before its adapter is created. Nothing in this class adds or removes
     * entries afterwards, so its size stays at the number of add calls below.
     */
    List<String> branch = new ArrayList<>();
    /**
     * Same lifecycle as branch: filled once in onCreate, then only read through state_adapter.
     */
    List<String> state = new ArrayList<>();
    /**
     * Looked up from the activity layout; branch_list shows the branch names and state_list shows
     * the state names.
     */
    ListView branch_list,state_list;
    /**
     * Tappable toggles. stategst reveals the state panel and branchgst reveals the branch panel,
     * and each one hides the other panel.
     */
    TextView stategst,branchgst;
    /**
     * Kept as fields rather than locals so the search listeners can reach getFilter on them after
     * onCreate has finished.
     */
    ArrayAdapter branch_adapter,state_adapter;
    /**
     * Search boxes whose text re-filters the matching adapter on every change.
     */
    SearchView search_branch,search_state;
    /**
     * Containers switched between GONE and VISIBLE by the two toggles. Both start GONE.
     */
    View branchinfo,stateinfo;
    String state1;

    /**
     * Builds the whole screen in one pass: views, hidden panels, name lists, then adapters and
     * listeners. The lists are filled before the adapters wrap them, and both adapter fields are
     * assigned before any search text can reach the filter listeners.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, because they search this layout.
        setContentView(R.layout.activity_gst_information);
        this.setTitle("GST Number");
        branch_list=findViewById(R.id.list);
        state_list=findViewById(R.id.list1);
        search_state=findViewById(R.id.search_state);
        search_branch=findViewById(R.id.search_branch);
        stategst=findViewById(R.id.stategst);
        branchgst=findViewById(R.id.branchgst);
        branchinfo=findViewById(R.id.branchinfo);
        stateinfo=findViewById(R.id.stateinfo);




        // Hiding both panels here means the user first sees only the two toggles. Neither list
        // panel appears until one toggle is tapped.
        branchinfo.setVisibility(View.GONE);
        stateinfo.setVisibility(View.GONE);






       // Each name here must match a case label in the state_list click handler character for
       // character. A name with no matching case is shown but does nothing when tapped, because
       // the switch has no default branch.
       state.add("ANDHRA PRADESH");
        state.add("ASSAM");
        state.add("BIHAR");
        state.add("CHANDIGARH");
        state.add("CHHATTISGARH");
        state.add("GOA");
        state.add("GUJARAT");
        state.add("HARYANA");
        state.add("HIMACHAL PRADESH");
        state.add("JHARKHAND");
        state.add("JAMMU & KASHMIR");
        state.add("KARNATAKA");
        state.add("KERALA");
        state.add("MADHYA PRADESH");
        state.add("MAHARASHTRA");
        state.add("NEW DELHI");
        state.add("ORISSA");
        state.add("PUNJAB");
        state.add("RAJASTHAN");
        state.add("TAMIL NADU");
        state.add("TELANGANA");
        // UTTAR KHAND keeps its space, and the state switch uses the same spelling, so the tap
        // still reaches its case.
        state.add("UTTAR KHAND");
        state.add("UTTAR PRADESH");
        state.add("WEST BENGAL");

        // Each name here must match a case label in the branch_list click handler exactly, including
        // spaces. CHANDIGARH, GOA and NEW DELHI also appear in the state list, but each list is
        // handled by its own switch.
        branch.add("AHMEDABAD");
        branch.add("BENGALURU");
        branch.add("BHUBANESHWAR");
        branch.add("CHANDIGARH");
        branch.add("CHENNAI");
        branch.add("COCHIN");
        branch.add("COIMBATORE");
        branch.add("GOA");
        branch.add("GURUGRAM");
        branch.add("GUWAHATI");
        branch.add("HYDERABAD");
        branch.add("INDORE");
        branch.add("JAIPUR");
        // Rows show in insertion order, so RANCHI appears between JAIPUR and KOLKATA instead of in
        // alphabetical order.
        branch.add("RANCHI");
        branch.add("KOLKATA");
        branch.add("LUCKNOW");
        branch.add("MADURAI");
        branch.add("MOHALI");
        branch.add("MUMBAI");
        branch.add("NAGPUR");
        branch.add("NEW DELHI");
        branch.add("PATNA");
        branch.add("PUNE");
        branch.add("RAIPUR");
        branch.add("SURAT");
        branch.add("VISAKHAPATNAM");

        // Everything up to the end of onCreate is guarded. If a step throws, the stack trace is
        // logged and the activity stays open, but no adapter or listener after the failing step
        // gets attached.
        try {
            // Hides the branch panel before showing the state panel, so the two are never visible
            // together. Tapping the same toggle again just leaves the state panel shown.
            stategst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    branchinfo.setVisibility(View.GONE);
                    stateinfo.setVisibility(View.VISIBLE);
                }
            });
            // Mirror of the state toggle: it shows the branch panel and hides the state panel.
            branchgst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    branchinfo.setVisibility(View.VISIBLE);
                    stateinfo.setVisibility(View.GONE);
                }
            });
            // branch_list is backed by branch and state_list by state. The adapters wrap the
            // lists filled above, so list order is display order.
            branch_adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, branch);
            branch_list.setAdapter(branch_adapter);
            state_adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, state);
            state_list.setAdapter(state_adapter);
            // The tapped row's text picks the case, not its position. The search filter reorders
            // and removes rows, so a fixed position would point at the wrong entry.
            branch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    // getItemAtPosition reads the adapter's current, possibly filtered, rows. For
                    // example, after typing "m" in the branch search, position 0 is MADURAI,
                    // because it is the first matching name in list order.
                    String branchName = parent.getItemAtPosition(position).toString();
                    // A name with no matching case drops out of the switch, and the tap does
                    // nothing. Every name currently in branch has a case here.
                    switch (branchName) {
                        // Each case reads four string resources named after the city and passes
                        // them unchanged to dialog, with the row text as the title. The cases are
                        // not in list order; only the label text decides which case runs.
                        case "INDORE": {
                            String gstNo = getString(R.string.indore_gst);
                            String address = getString(R.string.indore);
                            String email = getString(R.string.indore_mail);
                            String phone = getString(R.string.indore_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "JAIPUR": {
                            String gstNo = getString(R.string.jaipur_gst);
                            String address = getString(R.string.jaipur);
                            String email = getString(R.string.jaipur_mail);
                            String phone = getString(R.string.jaipur_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "MOHALI": {
                            String gstNo = getString(R.string.mohali_gst);
                            String address = getString(R.string.mohali);
                            String email = getString(R.string.mohali_mail);
                            String phone = getString(R.string.mohali_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "MUMBAI": {
                            String gstNo = getString(R.string.mumbai_gst);
                            String address = getString(R.string.mumbai);
                            String email = getString(R.string.mumbai_mail);
                            String phone = getString(R.string.mumbai_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "NAGPUR": {
                            String gstNo = getString(R.string.nagpur_gst);
                            String address = getString(R.string.nagpur);
                            String email = getString(R.string.nagpur_mail);
                            String phone = getString(R.string.nagpur_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "RAIPUR": {
                            String gstNo = getString(R.string.raipur_gst);
                            String address = getString(R.string.raipur);
                            String email = getString(R.string.raipur_mail);
                            String phone = getString(R.string.raipur_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "RANCHI": {
                            String gstNo = getString(R.string.ranchi_gst);
                            String address = getString(R.string.ranchi);
                            String email = getString(R.string.ranchi_mail);
                            String phone = getString(R.string.ranchi_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "CHANDIGARH": {
                            String gstNo = getString(R.string.chandigarh_gst);
                            String address = getString(R.string.chandigarh);
                            String email = getString(R.string.chandigarh_mail);
                            String phone = getString(R.string.chandigarh_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "COIMBATORE": {
                            String gstNo = getString(R.string.coimbatore_gst);
                            String address = getString(R.string.coimbatore);
                            String email = getString(R.string.coimbatore_mail);
                            String phone = getString(R.string.coimbatore_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        // The label reads BENGALURU while the resource names use bangalore. This
                        // case is the only thing tying the two together.
                        case "BENGALURU": {
                            String gstNo = getString(R.string.bangalore_gst);
                            String address = getString(R.string.bangalore);
                            String email = getString(R.string.bangalore_mail);
                            String phone = getString(R.string.bangalore_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "GURUGRAM": {
                            String gstNo = getString(R.string.gurugram_gst);
                            String address = getString(R.string.gurugram);
                            String email = getString(R.string.gurugram_mail);
                            String phone = getString(R.string.gurugram_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "GUWAHATI": {
                            String gstNo = getString(R.string.guwahati_gst);
                            String address = getString(R.string.guwahati);
                            String email = getString(R.string.guwahati_mail);
                            String phone = getString(R.string.guwahati_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "GOA": {
                            String gstNo = getString(R.string.goa_gst);
                            String address = getString(R.string.goa);
                            String email = getString(R.string.goa_mail);
                            String phone = getString(R.string.goa_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "PUNE": {
                            String gstNo = getString(R.string.pune_gst);
                            String address = getString(R.string.pune);
                            String email = getString(R.string.pune_mail);
                            String phone = getString(R.string.pune_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "PATNA": {
                            String gstNo = getString(R.string.patna_gst);
                            String address = getString(R.string.patna);
                            String email = getString(R.string.patna_mail);
                            String phone = getString(R.string.patna_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "SURAT": {
                            String gstNo = getString(R.string.surat_gst);
                            String address = getString(R.string.surat);
                            String email = getString(R.string.surat_mail);
                            String phone = getString(R.string.surat_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "KOLKATA": {
                            String gstNo = getString(R.string.kolkata_gst);
                            String address = getString(R.string.kolkata);
                            String email = getString(R.string.kolkata_mail);
                            String phone = getString(R.string.kolkata_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "BHUBANESHWAR": {
                            String gstNo = getString(R.string.bhubaneshwar_gst);
                            String address = getString(R.string.bhubaneshwar);
                            String email = getString(R.string.bhubaneshwar_mail);
                            String phone = getString(R.string.bhubaneshwar_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "AHMEDABAD": {
                            String gstNo = getString(R.string.ahmedabad_gst);
                            String address = getString(R.string.ahmedabad);
                            String email = getString(R.string.ahmedabad_mail);
                            String phone = getString(R.string.ahmedabad_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "VISAKHAPATNAM": {
                            String gstNo = getString(R.string.visakhapatnam_gst);
                            String address = getString(R.string.visakhapatnam);
                            String email = getString(R.string.visakhapatnam_mail);
                            String phone = getString(R.string.visakhapatnam_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "LUCKNOW": {
                            String gstNo = getString(R.string.lucknow_gst);
                            String address = getString(R.string.lucknow);
                            String email = getString(R.string.lucknow_mail);
                            String phone = getString(R.string.lucknow_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "CHENNAI": {
                            String gstNo = getString(R.string.chennai_gst);
                            String address = getString(R.string.chennai);
                            String email = getString(R.string.chennai_mail);
                            String phone = getString(R.string.chennai_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "HYDERABAD": {
                            String gstNo = getString(R.string.hyderabad_gst);
                            String address = getString(R.string.hyderabad);
                            String email = getString(R.string.hyderabad_mail);
                            String phone = getString(R.string.hyderabad_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "MADURAI": {
                            String gstNo = getString(R.string.madurai_gst);
                            String address = getString(R.string.madurai);
                            String email = getString(R.string.madurai_mail);
                            String phone = getString(R.string.madurai_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        // The label contains a space but the resource names do not. The row text,
                        // with its space, is what dialog receives as the title.
                        case "NEW DELHI": {
                            String gstNo = getString(R.string.newdelhi_gst);
                            String address = getString(R.string.newdelhi);
                            String email = getString(R.string.newdelhi_mail);
                            String phone = getString(R.string.newdelhi_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;
                        case "COCHIN": {
                            String gstNo = getString(R.string.cochin_gst);
                            String address = getString(R.string.cochin);
                            String email = getString(R.string.cochin_mail);
                            String phone = getString(R.string.cochin_phone);
                            dialog(branchName, gstNo, address, email, phone);

                        }
                        break;

                    }
                }
            });
            // As with the branch list, matching is done on the row text so that filtering does not
            // change the result.
            state_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    // stateName is reused as the outgoing value. Each case appends to it, so the
                    // value passed on is the tapped row text, then an underscore, then that case's
                    // fixed code.
                    String stateName = parent.getItemAtPosition(position).toString();
                    // All 24 names in state have a case here. Adding a name to the list without a
                    // matching case would leave its row inert.
                    switch (stateName) {

                        case "JAMMU & KASHMIR": {
                            // Worked example: tapping JAMMU & KASHMIR passes "JAMMU &
                            // KASHMIR_01AADCS5069D1ZQ". No state name contains an underscore, so
                            // the first underscore in the result always separates the name from
                            // the code.
                            stateName += "_" +"01AADCS5069D1ZQ";
                            // Every state case passes the same 10 as the sheet id.
                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "HIMACHAL PRADESH": {
                            stateName += "_"+"02AADCS5069D1ZO";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "PUNJAB": {
                            stateName += "_"+"03AADCS5069D1ZM";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "CHANDIGARH": {
                            stateName += "_"+"04AADCS5069D1ZK";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "UTTAR KHAND": {
                            stateName += "_"+"05AADCS5069D1ZI";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "HARYANA": {
                            stateName += "_"+"06AADCS5069D1ZG";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;

                        case "NEW DELHI": {
                            // Same label as in the branch switch, but this switch only sees taps
                            // on state_list, so a NEW DELHI row here never opens the branch
                            // dialog.
                            stateName += "_"+"07AADCS5069D1ZE";
                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "RAJASTHAN": {
                            stateName += "_"+"08AADCS5069D1ZC";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "UTTAR PRADESH": {
                            stateName += "_"+"09AADCS5069D1ZA";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "BIHAR": {
                            stateName += "_"+"10AADCS5069D1ZR";
                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "ASSAM": {
                            stateName += "_"+"18AADCS5069D1ZB";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "WEST BENGAL": {
                            stateName += "_"+"19AADCS5069D1Z9";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "JHARKHAND": {
                            stateName += "_"+"20AADCS5069D1ZQ";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "ORISSA": {
                            stateName += "_"+"21AADCS5069D1ZO";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "CHHATTISGARH": {
                            stateName += "_"+"22AADCS5069D1ZM";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "MADHYA PRADESH": {
                            stateName += "_"+"23AADCS5069D1ZK";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "GUJARAT": {
                            stateName += "_"+"24AADCS5069D1ZI";
                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;

                        case "MAHARASHTRA": {
                            // Cases are not in list order here either; for example, GOA sits
                            // between MAHARASHTRA and KARNATAKA. Reordering them changes nothing,
                            // because Java requires string case labels to be distinct.
                            stateName += "_"+"27AADCS5069D1ZC";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "GOA": {
                            // GOA is handled here with its own code, separately from the GOA case
                            // in the branch switch.
                            stateName += "_"+"30AADCS5069D1ZP";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "KARNATAKA": {
                            stateName += "_"+"29AADCS5069D1Z8";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "KERALA": {
                            stateName += "_"+"32AADCS5069D1ZL";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;

                        case "TAMIL NADU": {
                            stateName += "_"+"33AADCS5069D1ZJ";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "TELANGANA": {
                            stateName += "_"+"36AADCS5069D1ZD";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;
                        case "ANDHRA PRADESH": {
                            stateName += "_"+"37AADCS5069D1ZB";

                            bottomSheetForLiveScreen(stateName,10);
                        }
                        break;

                    }
                }
            });
            // Every keystroke re-filters the branch adapter. ArrayAdapter filters off the main
            // thread and refreshes the list when the result arrives, and an empty query brings
            // back every row.
            search_branch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit to the SearchView's default handling. The list
                    // has already been filtered by the text-change callback.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // ArrayAdapter's default filter ignores case and keeps a row if its whole
                    // text, or any space-separated word in it, starts with the query. Typing
                    // "delhi" keeps NEW DELHI because its second word matches, while "elhi" keeps
                    // nothing.
                    branch_adapter.getFilter().filter(newText);
                    // false lets the SearchView carry on with its default action for a text
                    // change.
                    return false;
                }
            });
            // Same wiring as the branch search, acting on state_adapter.
            search_state.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Same matching rule for states. For example, "pradesh" keeps ANDHRA PRADESH,
                    // HIMACHAL PRADESH, MADHYA PRADESH and UTTAR PRADESH, because each has a word
                    // starting with it.
                    state_adapter.getFilter().filter(newText);
                    return false;
                }
            });
        }catch (Exception e)
        {
            // Logs and swallows any failure in the setup above, so onCreate still returns normally
            // with whatever had been wired up to that point.
            e.printStackTrace();
        }
    }
    /**
     * Shows a dialog with one branch's details and a share button. The branch name is used as
     * the dialog title and as the "State" line of the shared text.
     */
    public void dialog(String branchName,String gstNo,String address,String email,String phone){
        try {
            // A new Dialog is created on every call, and none is kept or reused afterwards.
            Dialog dialog = new Dialog(this);
            // The views below are looked up inside this dialog's layout, so setContentView has to
            // come before them.
            dialog.setContentView(R.layout.address_detail);
            TextView title,gst_num,address_s,email_id,phone_number;
            ImageButton share_whatsapp;
            // A one-element array lets the click listener read text that is assigned after the
            // array is declared. A captured local must be effectively final, but the element
            // inside it can still be set.
            final String[] final_txt = new String[1];
            title=dialog.findViewById(R.id.title);
            gst_num=dialog.findViewById(R.id.gst_num);
            address_s=dialog.findViewById(R.id.address);
            email_id=dialog.findViewById(R.id.email_id);
            phone_number=dialog.findViewById(R.id.phone);
            share_whatsapp=dialog.findViewById(R.id.share_whatsapp);

            // Each field shows the value passed in as is, with no formatting or empty-value check.
            title.setText(branchName);
            gst_num.setText(gstNo);
            address_s.setText(address);
            email_id.setText(email);
            phone_number.setText(phone);
            // For branchName MUMBAI this yields "State : MUMBAI" followed by GST No., Address,
            // E-Mail and Phone lines. Each line is separated by a blank line and holds the value
            // passed in, unchanged.
            final_txt[0] = "State : "+branchName+"\n\nGST No. "+":"+" "+gstNo+"\n\nAddress"+" : "+address+"\n\nE-Mail"+" "+": "+email+"\n\nPhone"+" : "+phone;
            // The intent names no target package, so the chooser lists every app that accepts
            // plain text.
            share_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, final_txt[0]);
                        sendIntent.setType("text/plain");
                        // createChooser wraps the send intent so the user picks a target each
                        // time. If starting it fails, the error is logged and the dialog stays
                        // open.
                        startActivity(Intent.createChooser(sendIntent, "Share"));
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
            // Shown only after every view is filled and the share listener is attached, so the
            // dialog never appears half-populated.
            dialog.show();
        }catch (Exception e)
        {
            // A failure anywhere before show is logged, and no dialog appears.
            e.printStackTrace();
        }
    }
    /**
     * Opens LiveTrackingFragment with the given data and sheet id. Any exception while
     * creating or showing it is only logged, so a tap may silently show nothing.
     */
    public void bottomSheetForLiveScreen(String data,int id)
    {
        try {
            // A new fragment instance is built for each tap. It receives the composed state text,
            // the id, this activity and a constant string.
            LiveTrackingFragment liveTrackingFragment = new LiveTrackingFragment(data,id,this,"");
            // show is handed this activity's support fragment manager, so the fragment is attached
            // to this activity.
            liveTrackingFragment.show(getSupportFragmentManager(),liveTrackingFragment.getTag());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
