/*
 * Reads the Wi-Fi network name of a scan result or of the current connection from its hidden raw
 * SSID object, whose bytes are decoded with a charset chosen by CharsetUtils. When that object is
 * missing, or any reflective or decoding step throws, the public SSID string of the same object is
 * returned instead.
 */
package com.meituan.mars.android.libmain.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

public class WifiUtils {
    public static String getWifiSsid(ScanResult scanResult) {
        try {
            Object wifiSsid = Reflect.getFieldValue(scanResult, "wifiSsid");
            if (wifiSsid != null) {
                return decodeSsid(wifiSsid);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        return scanResult.SSID;
    }

    public static String getWifiSsid(WifiInfo wifiInfo) {
        try {
            Object wifiSsid = Reflect.invokeMethod(wifiInfo, "getWifiSsid");
            if (wifiSsid != null) {
                return decodeSsid(wifiSsid);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        return wifiInfo.getSSID();
    }

    private static String decodeSsid(Object wifiSsid) throws Exception {
        if (wifiSsid == null) {
            throw new Exception();
        }
        byte[] octets = (byte[]) Reflect.invokeMethod(wifiSsid, "getOctets");

        String charsetName = CharsetUtils.detectCharset(octets, octets.length);
        // An unknown or null charset name throws here, which sends the caller to its fallback.
        return new String(octets, charsetName);
    }
}
