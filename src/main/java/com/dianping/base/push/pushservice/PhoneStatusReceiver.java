/*
 * Checks on each broadcast whether the device has a connected active network and, only on SDK
 * levels below 26, either starts the push service with the broadcast's action when connected or
 * calls Push.ensureDpPush when not.
 */
package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class PhoneStatusReceiver extends BroadcastReceiver {

    protected String TAG = PhoneStatusReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug(TAG, "PhoneStatusReceiver:onReceive " + (intent == null ? "" : intent.getAction()));
        NetworkInfo networkInfo = null;
        // Any failure while reading connectivity leaves networkInfo null, which is then treated as
        // disconnected.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = manager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        boolean netConnected = networkInfo != null && networkInfo.isConnected();
        // Only reacts to connectivity broadcasts below Android O
        if (Build.VERSION.SDK_INT < 26) {
            if (netConnected) {
                Push.startDpPushService(context, intent.getAction());
            } else {
                Push.ensureDpPush(context);
            }
        }
    }
}
