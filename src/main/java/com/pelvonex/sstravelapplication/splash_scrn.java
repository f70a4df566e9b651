/*
 * Splash screen that applies the saved night-mode setting, waits two seconds, then asks the server
 * whether this build's version code is still accepted. On "success" it checks the stored login
 * rows: with none it opens login, otherwise login_async replays the last stored credentials and
 * routes to home_screen or login by the returned status. Each failure shows a toast and the
 * refresh icon, whose click runs operation() again. The two AsyncTask inner classes pass data
 * through the activity's fields (db, cursor, versioncode, userid, password), so operation()
 * depends on onCreate having already set db, internetStatus and versioncode.
 */
package com.pelvonex.sstravelapplication;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;

public class splash_scrn extends AppCompatActivity {
    TextView version,update;
    database db;
    Internet_status internetStatus;
    ImageView refresh_icon;
    HttpsURLConnection httpURLConnection;
    ProgressBar pb;
    StringBuilder responseBuilder;
    Cursor cursor;
    URL url;
    /**
     * app_mode is the stored mode_val, or "" when nothing is stored; userid, password and logintp
     * are filled by login_async just before the sign-in request.
     */
    String response_data,versioncode,versionResult,app_mode = "",userid,password,logintp;
    BufferedReader reader;
    public SSLContext context1 = null;


    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        //Code for handling application crash
        Thread.setDefaultUncaughtExceptionHandler(new CustomExHandler());
        //Retrieving Dark Mode Value
        app_mode = get_app_mode();
        // Only "0" or an empty value gives light mode; any other stored value, such as "1",
        // selects night mode. This runs before super.onCreate, so the mode is in place before the
        // layout is inflated.
        if (app_mode.equals("0") || app_mode.equals("")){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        super.onCreate(savedInstanceStates);
        setContentView(R.layout.activity_splash_scrn);
        version = findViewById(R.id.version_text);
        pb = findViewById(R.id.pb);
            try {
                refresh_icon = findViewById(R.id.refresh_icon);
                db = new database(this);
                internetStatus = new Internet_status(this);
                // A null bundle means a fresh start; on a recreate with saved state the delayed
                // check is not scheduled again, so the version request is not repeated.
                if (savedInstanceStates == null) {
                    //2 seconds delay to load the activity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            operation();
                        }
                    }, 2000);
                }
                version.setText(getString(R.string.version_code));
                // versioncode_chk appends this string to its request path; it is set after
                // scheduling, but well before the 2000 ms delay runs operation().
                versioncode = getString(R.string.version_code);
                // Hidden until a failure branch makes it visible and attaches a retry listener.
                refresh_icon.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    void operation(){
        try
        {
            // Online starts the version check; offline shows the refresh icon, whose click waits
            // another 2000 ms before calling operation() again, so a device that stays offline
            // keeps returning to this branch.
            if (internetStatus.internet_status())
                new versioncode_chk().execute();
            else
            {
                Toast.makeText(this, "Check Internet Connectivity", Toast.LENGTH_SHORT).show();
                pb.setVisibility(View.GONE);
                refresh_icon.setVisibility(View.VISIBLE);
                refresh_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh_icon.setVisibility(View.GONE);
                        pb.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                operation();
                            }
                        }, 2000);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Retry icon after a failed check
    void show_retry(){
        // Unlike the offline branch in operation(), this retry calls operation() at once, without
        // the two-second delay.
        pb.setVisibility(View.GONE);
        refresh_icon.setVisibility(View.VISIBLE);
        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh_icon.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                operation();
            }
        });
    }

    //Retrieving Mode Function
    public String get_app_mode(){
        // Called before super.onCreate, so it opens its own database helper on the application
        // context rather than using the db field.
        String resultdata = "";
        database db = new database(getApplicationContext());
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        try {
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM app_mode", null);
            if (cursor != null && cursor.moveToFirst()) {
                // Every row is visited and each overwrites resultdata, so the last row's mode_val
                // wins; an empty table or a failed query returns "".
                do {
                    resultdata = cursor.getString(cursor.getColumnIndex("mode_val"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        sqLiteDatabase.close();
        return resultdata;
    }


    class versioncode_chk extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Returns "success", "old version", "" when offline or on an unmapped I/O failure, "2" for
         * a TLS handshake failure, "3" for a refused connection, or any other server text;
         * onPostExecute switches on these exact values.
         */
        @Override
        protected String doInBackground(Void... voids) {
            try {
                if (internetStatus.internet_status()) {
                    // Reset so a failure later in this branch returns "" rather than the previous
                    // attempt's result.
                    versionResult = "";
                    String sec_app_url = "https://travel-api.example/IpSrvc.svc/android_version/" + versioncode;
                    url = new URL(sec_app_url);
                    httpURLConnection = (HttpsURLConnection) url.openConnection();
                    // Only the connection setup is bounded here, at 10 seconds.
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setRequestMethod("GET");
                    reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    responseBuilder = new StringBuilder();
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The body arrives as a quoted string, so backslashes are removed, then the
                    // first and last characters are dropped. For example, "old version" in quotes
                    // becomes old version. A body shorter than two characters makes substring
                    // throw; that is caught below and "" is returned.
                    versionResult = responseBuilder.toString().replaceAll("\\\\", "");
                    versionResult = versionResult.substring(1, versionResult.length() - 1);
                    versionResult = versionResult.replaceAll("\\\\", "");
                } else {
                    return "";
                }
            }catch (SSLHandshakeException e){
                // The codes "2" and "3" are matched by onPostExecute, which shows a different
                // message for each.
                versionResult = "2";
                e.printStackTrace();
            }catch (ConnectException e){
                versionResult = "3";
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            return versionResult.trim();
        }

        @Override
        protected void onPostExecute(String res_data) {
            super.onPostExecute(res_data);
            try {
                switch (res_data.trim()){
                    case "success":
                        // Zero stored login rows means nobody is signed in, so login opens
                        // directly. The cursor is closed in both branches before moving on.
                        cursor = db.showlogin();
                            if (cursor.getCount() != 0) {
                                cursor.close();
                                new login_async().execute();
                            } else {
                                cursor.close();
                                Intent intent1 = new Intent(splash_scrn.this, login.class);
                                startActivity(intent1);
                                // Finishing removes the splash from the back stack, so Back from
                                // the next screen does not return here.
                                finish();
                            }

                        break;
                    // The update button clears the local tables via db.delete(), then opens the
                    // store page through the market: scheme. It falls back to the web store page
                    // when no app handles that scheme. The refresh icon is also shown so the check
                    // can be rerun.
                    case "old version":
                        pb.setVisibility(View.GONE);
                        Dialog alert_dialog = new Dialog(splash_scrn.this);
                        alert_dialog.setContentView(R.layout.version_alert_dialog);
                        alert_dialog.show();
                        update = alert_dialog.findViewById(R.id.update);
                        update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                db.delete();
                                String appPackageName = getPackageName();
                                          try {
                                              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appPackageName)));
                                          } catch (ActivityNotFoundException anfe) {
                                              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName)));
                                          }
                            }
                        });
                        refresh_icon.setVisibility(View.VISIBLE);
                        refresh_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refresh_icon.setVisibility(View.GONE);
                                pb.setVisibility(View.VISIBLE);
                                operation();
                            }
                        });
                        break;
                    // Reached both when the device was offline at the start of the task and when
                    // an I/O failure left versionResult at "".
                    case "":
                        Toast.makeText(splash_scrn.this, "Check Internet Connectivity.", Toast.LENGTH_SHORT).show();
                        show_retry();
                        break;


                    case "2":
                        Toast.makeText(splash_scrn.this, "ACME Server error", Toast.LENGTH_SHORT).show();
                        show_retry();
                        // A handshake failure also wipes the stored data through db.delete(),
                        // unlike the "3" case.
                        db.delete();
                        break;

                    case "3":
                        Toast.makeText(splash_scrn.this, "Issue in connecting with Server", Toast.LENGTH_SHORT).show();
                        show_retry();
                        break;

                    default:
                        // Any unrecognised server reply only offers a retry, with no message.
                        show_retry();
                        break;

                }
        } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class login_async extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONArray jsonArray = null;
                // Builds the sign-in payload from the last stored login row: column 3 is taken as
                // the user id and column 4 as the password.
                JSONObject json = new JSONObject();
                cursor = db.showlogin();
                if (cursor.getCount() != 0) {
                    if (cursor.moveToLast()) {
                        userid = cursor.getString(3);
                        password = cursor.getString(4);
                    }
                }
                cursor.close();
                json.put("uname", userid);
                json.put("upass",password);
                // The user id is trimmed but the password is not, so "E12 " with "E12" gives
                // worker, while "E12" with "E12 " gives employee.
                if (userid.trim().equals(password))
                    logintp = "worker";
                else
                    logintp = "employee";
                json.put("category",logintp);
                json.put("type",  "sign_in");
                // For example, a version_code string of 5.1 sends mobile_5.1.
                json.put("device","mobile_" + getString(R.string.version_code));
                jsonArray = new JSONArray();
                jsonArray.put(json);
                HttpURLConnection conn;
                try {
                    URL url = new URL("https://travel-api.example/IpSrvc.svc/verify_user");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The body is a JSON array holding one object, sent with a form content type;
                    // writeBytes writes only the low eight bits of each char.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(jsonArray.toString());
                    wr.flush();
                    wr.close();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    try {
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        response_data = sb.toString().trim();
                        // Unwraps the quoted reply the same way as the version check. For example,
                        // a quoted [{\"status\":\"1\"}] becomes [{"status":"1"}], which
                        // onPostExecute parses as an array.
                        response_data = response_data.substring(1, response_data.length() - 1);
                        response_data = response_data.replaceAll("\\\\", "");
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // A null result tells onPostExecute that the request itself failed, so it
                    // shows the connection toast and the retry icon.
                    response_data = null;
                    e.printStackTrace();
                }
            }catch (Exception e){
                // A failure while building the request clears the stored login data and returns
                // response_data as it was last set.
                db.delete();
                e.printStackTrace();
            }
            return response_data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Null comes only from the request failing in doInBackground.
                if (s == null) {
                    Toast.makeText(splash_scrn.this, "Issue in connecting with Server", Toast.LENGTH_SHORT).show();
                    show_retry();
                    return;
                }
                // Only the first object of the returned array is read.
                JSONArray jsonArray = new JSONArray(s);
                JSONObject obj= jsonArray.getJSONObject(0);
                String status =obj.getString("status").trim();
                switch (status.trim()) {
                    case "1":
                        String emailid = obj.getString("email_id");
                        emailid = emailid.trim();
                        // A blank email_id leaves the splash on screen, and nothing further
                        // happens.
                        if (!emailid.trim().equals("")) {
                            Intent intent1 = new Intent(splash_scrn.this, home_screen.class);
                            startActivity(intent1);
                            finish();
                        }
                        break;
                    case "not signed up":
                    // These three statuses mean the stored credentials are no longer usable, so
                    // they are wiped before login opens.
                    case "check credentials":
                    case "data required":
                        db.delete();
                        Intent intent = new Intent(splash_scrn.this, login.class);
                        startActivity(intent);
                        finish();
                        break;

                    default:
                        // Any other status is treated like a rejection, but a toast is shown
                        // first.
                        Toast.makeText(splash_scrn.this, "Issue in Server", Toast.LENGTH_SHORT).show();
                        db.delete();
                        Intent intent1 = new Intent(splash_scrn.this, login.class);
                        startActivity(intent1);
                        finish();
                        break;
                }
            }catch (Exception e){
                // A reply that is not the expected JSON array also clears the stored login and
                // falls back to the login screen.
                db.delete();
                Intent intent = new Intent(splash_scrn.this, login.class);
                startActivity(intent);
                finish();
                e.printStackTrace();
            }
        }
    }
}
