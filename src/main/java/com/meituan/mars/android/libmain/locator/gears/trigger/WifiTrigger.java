/*
 * Drives Wi-Fi based locating in two ways: a TimerJob, run at the scan interval WifiInfoProvider
 * reports, asks the provider to start a scan, and a receiver hears scan-results and Wi-Fi state
 * broadcasts. Both broadcasts end in requestLocate() on the bridge, and scan results are first
 * handed to WifiInfoProvider.onScanResultsAvailable(). start() registers the receiver and then
 * starts the timer at once; stop() unregisters it and then stops the timer.
 */
package com.meituan.mars.android.libmain.locator.gears.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.provider.WifiInfoProvider;
import com.meituan.mars.android.libmain.utils.LocateMainThread;
import com.meituan.mars.android.libmain.utils.LogUtils;
import com.meituan.mars.android.libmain.utils.TimerJob;

/**
 * 基于WiFi的触发定位（WiFi状态变化和handler刷新WiFi）
 */
class WifiTrigger implements Trigger {
    private WifiInfoProvider wifiInfoProvider;
    private Context context;
    private GearsTriggerManager.TriggerBridge bridge;
    private TimerJob timerJob;
    private IntentFilter intentFilter;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Handling is posted to LocateMainThread so the provider and bridge are used from that
            // thread rather than from the broadcast thread.
            LocateMainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                        LogUtils.d("GearsLocator" + "intent or its action is null");
                        return;
                    }

                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())
                            || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                            LogUtils.d("GearsLocator " + "wifi scan result available new");
                            // Notifying the provider first means it has handled the new results by
                            // the time requestLocate() runs on the same thread.
                            wifiInfoProvider.onScanResultsAvailable();
                        } else {
                            LogUtils.d("GearsLocator " + "wifi state change");
                        }
                        bridge.requestLocate();
                    } else {
                        LogUtils.d("GearsLocator" + "action content is :" + intent.getAction());
                    }
                }
            });
        }
    };

    WifiTrigger(Context context, GearsTriggerManager.TriggerBridge bridge) {
        this.context = context;
        wifiInfoProvider = WifiInfoProvider.getInstance(context);
        this.bridge = bridge;
        // The interval is read once here and fixed into the job, so later changes in the
        // provider's scan interval do not affect this trigger.
        long scanInterval = WifiInfoProvider.getInstance(context).getScanInterval();
        timerJob = new TimerJob().setInterval(scanInterval)
                .setTask(new Runnable() {
                    @Override
                    public void run() {
                        wifiInfoProvider.startScan();
                    }
                });
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Override
    public void start() {
        try {
            // The permission argument limits delivery to broadcasters holding ACCESS_WIFI_STATE; a
            // null scheduler means onReceive runs on the main thread.
            context.registerReceiver(receiver, this.intentFilter, "android.permission.ACCESS_WIFI_STATE", null);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        // The timer starts even when registration failed above, so scans are still requested
        // without a receiver to hear their results.
        timerJob.startImmediately();
    }

    @Override
    public void stop() {
        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        timerJob.stop();
    }
}
