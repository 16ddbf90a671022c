/*
 * Collects nearby Wi-Fi scan results and cell tower data as lists of string-keyed maps, read
 * through the locate library's providers. Both methods build a new LinkedList and catch any
 * Throwable, logging it and returning whatever was gathered before the failure, so callers get a
 * list that may be empty but never an exception. Wi-Fi entries carry BSSID, signal level, SSID and
 * whether the entry is the connected network. Cell entries copy the provider's CellInfo fields
 * under fixed keys.
 */
package com.sankuai.meituan.pai.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.util.ArrayMap;

import com.meituan.android.common.locate.provider.CellInfo;
import com.meituan.android.common.locate.provider.RadioInfoProvider;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.WifiUtils;
import com.sankuai.common.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PaiLocationUtils {
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getWifiList(Context context) {
        List<Map<String, Object>> mWifiList = new LinkedList<>();

        try {
            LocationUtils.getKeyInfoFinger(context);
            // Set only when the connected network and its BSSID both pass the library's checks; it
            // is used below to mark the matching scan entry.
            boolean isWifiValide = false;
            WifiInfoProvider wifiInfoProvider = WifiInfoProvider.getSingleton(context);
            WifiInfo currentWifi = wifiInfoProvider.getConnectedWifiInfo();
            if (WifiUtils.isValidWifi(currentWifi) && WifiUtils.isValidMac(currentWifi.getBSSID())) {
                isWifiValide = true;
            }
            // Reads the provider's last scan list; a null or empty list leaves the result empty.
            List<ScanResult> results = wifiInfoProvider.getLastWifiList();
            if (!CollectionUtils.isEmpty(results)) {

                for (ScanResult sr : results) {
                    // Null entries, null BSSIDs and BSSIDs that fail the MAC check are all
                    // skipped, so every emitted map has a usable bssid.
                    if (sr == null || sr.BSSID == null)
                        continue;

                    if (WifiUtils.isValidMac(sr.BSSID)) {

                        // Each map has the keys bssid, rssi (the scan level), ssid and connected.
                        Map<String, Object> wifi = new ArrayMap();

                        wifi.put("bssid", sr.BSSID);
                        wifi.put("rssi", sr.level);

                        String ssid;
                        // The SSID comes from the library helper rather than from the raw
                        // ScanResult field.
                        ssid = WifiUtils.getRightSsid(sr);
                        wifi.put("ssid", ssid);
                        // The flag is checked first, so getBSSID on the connected network is
                        // called only when that network passed validation.
                        boolean isConnected = isWifiValide && currentWifi.getBSSID().equals(sr.BSSID);
                        wifi.put("connected", isConnected);
                        mWifiList.add(wifi);
                    }

                }
            }

        } catch (Throwable e) {
            LogUtils.log(e);
        }
        return mWifiList;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getCellList(Context context) {

        List<Map<String, Object>> mCellList = new LinkedList<>();
        try {

            // A new RadioInfoProvider is made on each call, and nothing from it is cached between
            // calls.
            RadioInfoProvider radioProvider = new RadioInfoProvider(context);
            List<CellInfo> cellInfos = radioProvider.getCellInfos();
            if (!CollectionUtils.isEmpty(cellInfos)) {
                for (CellInfo info : cellInfos) {
                    // Fields are copied one to one under fixed keys; for example signal comes from
                    // rss, age from cgiage, and cdma_lat and cdma_lon from the CDMA coordinates.
                    Map<String, Object> cell = new ArrayMap();
                    cell.put("type", info.radio_type);
                    cell.put("mcc", info.mcc);
                    cell.put("mnc", info.mnc);
                    cell.put("lac", info.lac);
                    cell.put("cid", info.cid);
                    cell.put("sid", info.sid);
                    cell.put("nid", info.nid);
                    cell.put("bid", info.bid);
                    cell.put("cdma_lat", info.cdmalat);
                    cell.put("cdma_lon", info.cdmalon);
                    cell.put("signal", info.rss);
                    cell.put("age", info.cgiage);
                    cell.put("tac", info.tac);
                    cell.put("nci", info.nci);
                    cell.put("pci", info.pci);

                    mCellList.add(cell);

                }

            }

        } catch (Throwable e) {
            LogUtils.log(e);
        }
        return mCellList;
    }

}
