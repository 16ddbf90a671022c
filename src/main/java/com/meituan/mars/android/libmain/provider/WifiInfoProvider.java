/*
 * Wraps the wifi service for the location library: it starts scans while wifi is on, reads scan
 * results and the connected access point, and writes scan results into a JSON request as
 * "wifi_towers". The latest non-null scan list is kept in lastWifiList, so a failed or null read
 * falls back to the previous list. onScanResultsAvailable refreshes that cache, and
 * getLastWifiList reads it without asking the system. One shared instance follows the caller's
 * application context, re-fetching WifiManager when that context changes.
 */
package com.meituan.mars.android.libmain.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LocationUtils;
import com.meituan.mars.android.libmain.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi scans and the connected access point, as the gears locator and offline log read them.
 */
@SuppressLint("MissingPermission")
public class WifiInfoProvider {
    private static final long DEFAULT_SCAN_INTERVAL_MS = 30 * 1000L;
    private static volatile WifiInfoProvider instance;
    private volatile Context context;
    private volatile WifiManager wifiManager;
    /**
     * Never null, because it starts empty and only non-null results replace it.
     */
    private volatile List<ScanResult> lastWifiList = new ArrayList<>();

    private WifiInfoProvider(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Follows the application the caller names, so a new application gets its own services.
     */
    private void attach(Context ctx) {
        Context app = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        // Compared by identity, so the same application object keeps the existing manager.
        if (app != context) {
            this.context = app;
            this.wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        }
    }

    public static WifiInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiInfoProvider.class) {
                if (instance == null) {
                    instance = new WifiInfoProvider(context.getApplicationContext() == null ? context : context.getApplicationContext());
                }
            }
        }
        instance.attach(context);
        return instance;
    }

    /**
     * How often the gears locator asks for a scan; the config center may change it.
     */
    public long getScanInterval() {
        // The config center's stored value wins when positive; 0 or below falls back, e.g. a
        // stored -1 gives 30000 ms.
        long interval = ConfigCenter.getPreferences(context).getLong(ConfigCenter.LOC_WIFI_INTERVAL_KEY, DEFAULT_SCAN_INTERVAL_MS);
        return interval > 0 ? interval : DEFAULT_SCAN_INTERVAL_MS;
    }

    public boolean isWifiConnected() {
        return LocationUtils.isWifiConnected(context);
    }

    public void startScan() {
        try {
            // Nothing happens while wifi is off; any exception from the system call is only
            // logged.
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                wifiManager.startScan();
            }
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
    }

    /**
     * Called when the system says new scan results are there.
     */
    public void onScanResultsAvailable() {
        getWifiList();
    }

    /**
     * The current scan results, or the last ones when they cannot be read.
     */
    public List<ScanResult> getWifiList() {
        try {
            if (wifiManager != null) {
                List<ScanResult> results = wifiManager.getScanResults();
                if (results != null) {
                    // An empty but non-null list does replace the cache.
                    lastWifiList = results;
                }
            }
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
        return lastWifiList;
    }

    public List<ScanResult> getLastWifiList() {
        return lastWifiList;
    }

    public WifiInfo getConnectedWifiInfo() {
        try {
            // Null when there is no wifi service or the call throws.
            return wifiManager == null ? null : wifiManager.getConnectionInfo();
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
            return null;
        }
    }

    /**
     * Puts "wifi_towers": [{mac, rssi, ssid}] into json.
     */
    public void addWifiTowers(JSONObject json, List<ScanResult> wifis) throws JSONException {
        JSONArray towers = new JSONArray();
        if (wifis != null) {
            for (ScanResult wifi : wifis) {
                // Entries without a BSSID are skipped, so the array can be shorter than the list.
                // A kept entry becomes {mac_address: BSSID, signal_strength: level, ssid: SSID},
                // e.g. level -60 becomes signal_strength -60.
                if (wifi == null || wifi.BSSID == null) {
                    continue;
                }
                JSONObject tower = new JSONObject();
                tower.put("mac_address", wifi.BSSID);
                tower.put("signal_strength", wifi.level);
                tower.put("ssid", wifi.SSID);
                towers.put(tower);
            }
        }
        json.put("wifi_towers", towers);
    }
}
