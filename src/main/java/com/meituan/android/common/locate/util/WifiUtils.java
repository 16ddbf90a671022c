package com.meituan.android.common.locate.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.regex.Pattern;

/**
 * Checks on Wi-Fi networks before they are used for locating.
 */
public class WifiUtils {
    private static final Pattern MAC = Pattern.compile("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}");

    /**
     * A MAC address of six hex pairs that is neither all zeros nor the broadcast address; Android
     * gives 02:00:00:00:00:00 when the app may not read it.
     */
    public static boolean isValidMac(String mac) {
        if (mac == null || !MAC.matcher(mac).matches()) {
            return false;
        }
        String lower = mac.toLowerCase();
        return !"00:00:00:00:00:00".equals(lower) && !"ff:ff:ff:ff:ff:ff".equals(lower)
                && !"02:00:00:00:00:00".equals(lower);
    }

    /**
     * A connection that has a network id and a BSSID.
     */
    public static boolean isValidWifi(WifiInfo wifiInfo) {
        return wifiInfo != null && wifiInfo.getNetworkId() != -1 && wifiInfo.getBSSID() != null;
    }

    /**
     * The network's name without the quotes that Android may put around it; "" for none.
     */
    public static String getRightSsid(ScanResult scanResult) {
        String ssid = scanResult == null ? null : scanResult.SSID;
        if (ssid == null) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
