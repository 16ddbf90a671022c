/*
 * Registers one receiver on the given context for the three battery actions, and routes each
 * broadcast to the listener method that matches its action. Each register call adds a new
 * receiver, so calling it twice delivers every broadcast twice.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands the system's battery broadcasts (state changed, power connected, power disconnected) to
 * one listener.
 */
public class BatteryListener {

    public interface BatteryStateListener {
        void onStateChanged(Intent intent);

        void onStatePowerConnected(Intent intent);

        void onStatePowerDisconnected(Intent intent);
    }

    private final Context context;

    public BatteryListener(Context context) {
        this.context = context;
    }

    public void register(final BatteryStateListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // ACTION_BATTERY_CHANGED is sticky, so the listener gets onStateChanged with the current
        // battery state soon after this registration.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Any other action is ignored.
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    listener.onStateChanged(intent);
                } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                    listener.onStatePowerConnected(intent);
                } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                    listener.onStatePowerDisconnected(intent);
                }
            }
        }, filter);
    }
}
