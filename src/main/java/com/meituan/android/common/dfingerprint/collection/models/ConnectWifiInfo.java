package com.meituan.android.common.dfingerprint.collection.models;

/** The Wi-Fi the device is connected to, as the collector reports it. */
public class ConnectWifiInfo {
    private final String ssid;
    private final String bssid;
    private final int rssi;

    public ConnectWifiInfo(String ssid, String bssid, int rssi) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.rssi = rssi;
    }
}
