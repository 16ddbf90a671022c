/*
 * Keeps the latest Wi-Fi scan results for the SDK in one process-wide instance. While the receiver
 * added by startWifiReceiver is registered, each scan-results broadcast refreshes the cached list;
 * startScan only asks WifiManager for a new scan, whose results arrive by that broadcast.
 * getLastWifiList returns the cache and reads WifiManager directly when the cache is empty.
 */
package com.meituan.android.common.locate.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi networks around the phone: the connected one and the last scan's results, kept fresh
 * by a receiver while the locators run.
 */
public class WifiInfoProvider {
    /**
     * Fixed at 25 s; getWifiScanIntervalTimeFromConfig returns it as it stands.
     */
    private static final long WIFI_SCAN_INTERVAL = 25 * 1000;
    private static WifiInfoProvider singleton;

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Replaced whole on each refresh and never null; volatile so readers on other threads see the
     * newest list.
     */
    private volatile List<ScanResult> lastWifiList = Collections.emptyList();
    private boolean receiverRegistered;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateScanResults();
        }
    };

    private WifiInfoProvider(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiInfoProvider getSingleton(Context context) {
        if (singleton == null) {
            // Only the first caller's context is used; later contexts are ignored.
            singleton = new WifiInfoProvider(context);
        }
        return singleton;
    }

    public long getWifiScanIntervalTimeFromConfig() {
        return WIFI_SCAN_INTERVAL;
    }

    public synchronized void startWifiReceiver() {
        if (!receiverRegistered) {
            // The flag stops a second registration, and in stopWifiReceiver it avoids
            // unregistering a receiver that is not registered, which Android rejects with
            // IllegalArgumentException.
            context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            receiverRegistered = true;
        }
    }

    public synchronized void stopWifiReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }
    }

    public void startScan() {
        try {
            if (wifiManager != null) {
                wifiManager.startScan();
            }
        } catch (SecurityException e) {
            LogUtils.log(getClass(), e);
        }
    }

    public WifiInfo getConnectedWifiInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * @return the last scan's networks
     */
    public List<ScanResult> getLastWifiList() {
        // An empty cache triggers a direct read; if the scan is also empty, every call reads
        // again.
        if (lastWifiList.isEmpty()) {
            updateScanResults();
        }
        return lastWifiList;
    }

    public List<ScanResult> getWifiInfos() {
        return getLastWifiList();
    }

    private void updateScanResults() {
        try {
            List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
            // On SecurityException the previous list is kept unchanged.
            lastWifiList = results == null ? Collections.<ScanResult>emptyList() : new ArrayList<>(results);
        } catch (SecurityException e) {
            LogUtils.log(getClass(), e);
        }
    }
}
