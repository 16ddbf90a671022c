package com.meituan.android.common.dfingerprint.collection.utils;

/**
 * The battery's last known state: temperature in degrees, level out of scale, status and plug as
 * BatteryManager gives them.
 */
public class BatteryStatus {
    public float batteryTemperature;
    public int batteryLevel;
    public int batteryScale;
    public int batteryStatus;
    public int batteryPlugged;
}
