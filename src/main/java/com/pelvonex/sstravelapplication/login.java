/*
 * Login screen that reads a user id and password, checks that both are non-empty, checks
 * connectivity, and posts them with a category to a verify_user service through Asynch_GET. The
 * JSON reply's status chooses the next screen: home on success after saving the login locally,
 * profile when data is required, signup when not signed up, otherwise a toast. check_login must
 * run before server_call, because it fills the userid and password fields that the request and its
 * callback read. A radio group switches the category, and the back key asks before closing every
 * activity in the task.
 */
package com.pelvonex.sstravelapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class login extends AppCompatActivity {

    RadioGroup radioGroup;
    RadioButton radioButton;

    EditText usrid, pwd;
    TextView help;
    View signin;
    TextView signup;
    database db;
    Internet_status internetStatus;
    ImageButton lockopen, lockclose;


    ProgressDialog progressDialog;
    /**
     * Set by check_login. server_call may shorten userid, and the shortened value is the one sent,
     * stored and passed on.
     */
    String userid, password;
    String response_data;
    /**
     * Holds only "employee" or "worker" once set; this is the category sent to the server and
     * passed to signup.
     */
    String logintp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            db = new database(this);
            radioGroup = findViewById(R.id.radioGroup);
            usrid = findViewById(R.id.userid);
            pwd = findViewById(R.id.password);
            signin = findViewById(R.id.signin);
            signup = findViewById(R.id.signup);
            internetStatus = new Internet_status(this);
            lockopen = findViewById(R.id.lock_open);
            lockclose = findViewById(R.id.lock_close);
            help=findViewById(R.id.help);
            // Opens the user guide with ACTION_VIEW, so an outside app shows it.
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://travel-api.example/Travel%20Management%20User%20Guide%20.pdf"));
                    startActivity(browserintent);
                }
            });

            lockclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The two lock icons swap visibility so only one shows. This one reveals the
                    // password text, and the other hides it again.
                    lockclose.setVisibility(View.GONE);
                    lockopen.setVisibility(View.VISIBLE);
                    pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            });

            lockopen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lockclose.setVisibility(View.VISIBLE);
                    lockopen.setVisibility(View.GONE);
                    pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            });

            // Category used until the user changes the radio selection.
            logintp = "employee";
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int rid = radioGroup.getCheckedRadioButtonId();
                    radioButton = findViewById(rid);
                    // Only the button label matters: "LDAP" becomes "employee" and any other label
                    // becomes "worker".
                    logintp = radioButton.getText().toString().trim();
                    if (logintp.trim().equals("LDAP"))
                        logintp = "employee";
                    else
                        logintp = "worker";
                }
            });

            signin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No request is sent unless validation passes and then the connectivity check
                    // passes, in that order.
                    if (check_login()) {
                        if (internetStatus.internet_status()) {
                            server_call(1);
                        } else {
                            Toast.makeText(login.this, "Check internet connectivity", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(login.this, signup.class);
                    startActivity(i);
                }
            });

        } catch (Exception e) {
            // Any failure during setup clears the stored login rows before the trace is logged.
            db.delete();
            e.printStackTrace();
        }
    }

    /**
     * Both inputs are trimmed, so "  " counts as empty. The user id is checked before the
     * password, so only one toast shows per tap.
     */
    public boolean check_login() {
        userid = usrid.getText().toString().trim();
        password = pwd.getText().toString().trim();
        if (userid.equals("")) {
            Toast.makeText(login.this, "Enter User ID", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.equals("")) {
            Toast.makeText(login.this, "Enter Password", Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    public void server_call(final int callType) {

        // Only callType 1 fills these values. For any other value they stay null and the callback
        // ignores the reply.
        String URL = null, METHOD_TYPE = null, DATA_SEND = null, DATA_VALUE = null;
        try {
            if (callType == 1) {
                URL = "https://travel-api.example/IpSrvc.svc/verify_user";
                METHOD_TYPE = "POST";
                JSONObject jsonObject = new JSONObject();
                // keep only the part before the domain of e-mail style user ids
                if(userid.contains("@")){
                    // For example "user@domain" becomes "user". Because the field itself is
                    // reassigned, later requests and the saved row use "user".
                    userid=userid.split("@")[0];
                }
                jsonObject.put("uname", userid);
                jsonObject.put("upass", password);
                jsonObject.put("category", logintp);
                jsonObject.put("type", "sign_in");
                // Tags the request with "mobile_" followed by the app's version_code string
                // resource.
                jsonObject.put("device", "mobile_"+getString(R.string.version_code));
                JSONArray jsonArray = new JSONArray();
                // The request is a one-element array wrapping the object, and the reply is read
                // the same way through its first element.
                jsonArray.put(jsonObject);
                DATA_SEND = jsonArray.toString();
                DATA_VALUE = "PROGRESS";
            }
        } catch (JSONException e) {
            // If building the JSON fails, DATA_SEND may stay null, yet the call below still runs.
            e.printStackTrace();
        }

        Asynch_GET asynch = new Asynch_GET(this, new AsynchCallback() {
            @Override
            public void responsecall(String response) {
                try {
                    if (callType == 1) {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        // The recognised status values are "1", "data required", "not signed up"
                        // and "check credentials"; anything else falls to the last branch.
                        String status = jsonObject.getString("status").trim();
                        if (status.trim().equals("1")) {
                            String email = jsonObject.getString("email_id").trim();
                            String depart = jsonObject.getString("depart").trim();
                            // A success with an empty e-mail keeps the user on this screen.
                            // Otherwise the row is saved with status "1" before the home screen
                            // starts.
                            if (email.trim().equals("")) {
                                Toast.makeText(login.this, "Email ID not exist", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(login.this, "Login Successful", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(login.this, home_screen.class);
                                db.login_insert("1", email, depart, userid, password);
                                startActivity(i);
                            }
                        } else if (status.trim().equals("data required")) {
                            // A reply missing emp_id throws here and lands in the catch below,
                            // showing "Issue in Server".
                            String empid = jsonObject.getString("emp_id").trim();
                            Toast.makeText(login.this, "Enter Profile", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(login.this, profile.class);
                            i.putExtra("name", userid);
                            i.putExtra("id", empid);
                            i.putExtra("pwd", password);
                            startActivity(i);
                        } else if (status.trim().equals("not signed up")) {
                            Toast.makeText(login.this, "Sign Up", Toast.LENGTH_SHORT).show();
                            // Hands over the category and user id so signup can start with them
                            // filled in.
                            Intent i = new Intent(login.this, signup.class);
                            i.putExtra("login_tp", logintp);
                            i.putExtra("user_name", userid);
                            startActivity(i);
                        } else if (status.trim().equals("check credentials")) {
                            Toast.makeText(login.this, "Check Login Credentials", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(login.this, "Issue in Server", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Catches replies that are not a JSON array, are empty or lack a key, so a bad
                    // reply never crashes the screen.
                    Toast.makeText(login.this, "Issue in Server", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void exceptioncall(Exception e) {
                // Only a toast is shown; the exception is neither logged nor rethrown.
                Toast.makeText(login.this, "Exceptional Issue", Toast.LENGTH_SHORT).show();
            }
        });
        // Asynch_GET takes these four values by position: URL, method, body, then the DATA_VALUE
        // marker.
        asynch.execute(URL, METHOD_TYPE, DATA_SEND, DATA_VALUE);
    }

    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundShapeTheme);
            builder.setTitle("Exit Application");
            builder.setMessage("Wish to exit application?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.finishAffinity(login.this);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
