/*
 * Reports whether the device currently has an active network that is both connected and available.
 */
package com.pelvonex.sstravelapplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Internet_status {
 Context context;
 ConnectivityManager cm;
 NetworkInfo networkInfo;

    public Internet_status(Context context) {
        this.context=context;
    }

    public boolean internet_status(){
     boolean status=false;
     cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo=cm.getActiveNetworkInfo();
        // No active network gives null; each call reads the connectivity service again, so the
        // answer reflects that moment.
        if (networkInfo!=null && networkInfo.isConnected()){
      status=networkInfo.isAvailable();
        }
        else {
            status=false;
        }
        return status;
    }
}
