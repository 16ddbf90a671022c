/*
 * Listens for connectivity broadcasts and, when the network is available, posts a message to the
 * Handler it was given.
 */
package com.dianping.sharkpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dianping.networklog.Logan;
import com.dianping.dataservice.http.NetworkInfoHelper;

class NetworkChangeReceiver extends BroadcastReceiver {

    private Handler handler;

    NetworkChangeReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = NetworkInfoHelper.isNetworkAvailable(context);
        Logan.a("NetworkChange, is Connected ? " + isConnected, 11);
        if (isConnected) {
            // Removing pending 1004 messages before sending a new one collapses a burst of
            // broadcasts into a single queued message, sent with arg1 0 and arg2 1.
            handler.removeMessages(1004);
            handler.sendMessage(handler.obtainMessage(1004, 0, 1));
        }
    }
}
