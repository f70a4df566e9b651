/*
 * Runs one HTTP request off the UI thread and hands the result back on it. doInBackground may ask
 * for a progress dialog, then calls fetch, and stores any exception in a field instead of throwing
 * it. onPostExecute closes the dialog and calls exactly one of the two callback methods, chosen by
 * that field. AutoCompleteAdapter also calls fetch directly and synchronously, so fetch touches no
 * UI.
 */
package com.pelvonex.sstravelapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs one request to the web service: execute(url, "GET"|"POST", body or null, "PROGRESS" or null).
 * The service answers a JSON string literal; the reply is unwrapped as splash_scrn does before it
 * reaches responsecall. Any failure goes to exceptioncall. Both run on the UI thread.
 */
public class Asynch_GET extends AsyncTask<String, Void, String> {
    Context context;
    AsynchCallback callback;
    ProgressDialog progressDialog;
    /**
     * Set on the worker thread by doInBackground and read in onPostExecute; when it is non-null
     * the request failed and the null result is ignored.
     */
    Exception exception;

    public Asynch_GET(Context context, AsynchCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold four entries, or this index throws outside the try. publishProgress
        // makes onProgressUpdate build the dialog on the UI thread; a context that is not an
        // Activity gets no dialog.
        if ("PROGRESS".equals(params[3]) && context instanceof Activity)
            publishProgress();
        try {
            return fetch(params[0], params[1], params[2]);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog exists only for an Activity context, so the cast is reached only in that
        // case; a finishing Activity's dialog is left undismissed.
        if (progressDialog != null && progressDialog.isShowing() && !((Activity) context).isFinishing())
            progressDialog.dismiss();
        if (exception != null)
            callback.exceptioncall(exception);
        else
            callback.responsecall(result);
    }

    /** Sends the request and returns the reply with its string-literal wrapping removed. */
    static String fetch(String address, String method, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Going past 30 s to connect or 60 s to read throws, which reaches exceptioncall.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod(method == null ? "GET" : method);
        // A body is sent as UTF-8 JSON; with null, nothing is written.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        StringBuilder builder = new StringBuilder();
        // getInputStream throws on an HTTP error status, so error replies go to exceptioncall;
        // lines are joined without their line breaks.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null)
                builder.append(line);
        } finally {
            connection.disconnect();
        }
        // Example: the reply "[{\"loc\":\"Pune\"}]" loses every backslash, then substring drops
        // the outer quotes, giving [{"loc":"Pune"}]. Backslashes inside values are removed as
        // well, and a reply shorter than two characters makes substring throw.
        String result = builder.toString().replaceAll("\\\\", "");
        result = result.substring(1, result.length() - 1);
        return result.replaceAll("\\\\", "");
    }
}
