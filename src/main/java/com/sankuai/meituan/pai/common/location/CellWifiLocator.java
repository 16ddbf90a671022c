/*
 * Keeps the telephony and wifi managers it is given, for reading the phone's cell and wifi
 * surroundings; it builds neither itself.
 */
package com.sankuai.meituan.pai.common.location;

import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Locates the phone by its cell and wifi surroundings.
 */
public class CellWifiLocator {

    private final TelephonyManager telephonyManager;
    private final WifiManager wifiManager;

    public CellWifiLocator(TelephonyManager telephonyManager, WifiManager wifiManager) {
        this.telephonyManager = telephonyManager;
        this.wifiManager = wifiManager;
    }
}
