/*
 * Requests a locate when a Wi-Fi or mobile data connection comes up. start() registers a receiver
 * for two Wi-Fi actions and the connectivity action, and stop() unregisters it, each catching and
 * logging errors. The receiver moves its work to LocateMainThread and calls requestLocate() on the
 * bridge only for connectivity broadcasts whose network info is CONNECTED, available, and of Wi-Fi
 * or mobile type.
 */
package com.meituan.mars.android.libmain.locator.gears.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LogUtils;

/**
 * 基于网络状态变化的定位触发
 */
public class NetworkChangeTrigger implements Trigger {
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter = new IntentFilter();
    private GearsTriggerManager.TriggerBridge bridge;
    private Context context;

    private class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // The check runs on LocateMainThread rather than the receiver's thread; the intent is
            // final so the posted Runnable can read it.
            LocateMainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Broadcasts for the two Wi-Fi actions in the filter also reach this point but
                    // fail this test, so on their own they never request a locate.
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        NetworkInfo networkInfo = intent
                                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        if (networkInfo != null
                                && NetworkInfo.State.CONNECTED == networkInfo.getState()
                                && networkInfo.isAvailable()) {
                            // Other connected network types are dropped without a request.
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                                    networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                bridge.requestLocate();
                            }
                        }
                    }
                }
            });
        }

    }

    NetworkChangeTrigger(Context context, GearsTriggerManager.TriggerBridge bridge) {
        this.intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        this.intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.bridge = bridge;
        receiver = new NetworkConnectChangedReceiver();
        this.context = context;
    }

    @Override
    public void start() {
        try {
            context.registerReceiver(receiver, intentFilter);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    @Override
    public void stop() {
        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }
}
