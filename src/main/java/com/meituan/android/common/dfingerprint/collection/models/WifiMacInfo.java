package com.meituan.android.common.dfingerprint.collection.models;

/** A Wi-Fi seen around the device, as the collector reports it. */
public class WifiMacInfo {
    private final String ssid;
    private final String bssid;

    public WifiMacInfo(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }
}
