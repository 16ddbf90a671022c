/*
 * Receives a broadcast, saves its "pushTag" extra under the "pushTag" preference key, then starts
 * the push service with that tag if an active network is connected, or calls Push.ensureDpPush
 * otherwise.
 */
package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PushStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String pushTag = "";
        // If reading the extra throws, pushTag stays the empty string set above; getStringExtra
        // may also return null.
        try {
            pushTag = intent.getStringExtra("pushTag");
        } catch (Exception e) {
        }
        // Any Throwable from storing the tag, the connectivity lookup or either Push call is
        // printed and swallowed, so the receiver never rethrows.
        try {
            Preferences.getInstance(context).putString("pushTag", pushTag);
            boolean isNetworkAvailable = false;
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isNetworkAvailable = true;
            }
            if (isNetworkAvailable) {
                Push.startDpPushService(context, pushTag);
            } else {
                Push.ensureDpPush(context);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
