package com.meituan.android.common.locate.megrez.library.model;

import android.hardware.Sensor;

/**
 * How one sensor is sampled for the inertial engine: its sampling interval in microseconds,
 * whether its samples go to the native engine, and the sensor's name, vendor and resolution
 * (sample, the engine's preset noise).
 */
public class SensorConfig {
    public final int interval;
    public final boolean isReportNative;
    public final String name;
    public final String vendor;
    public final double sample;

    public SensorConfig(int interval, Sensor sensor, boolean isReportNative) {
        this.interval = interval;
        this.isReportNative = isReportNative;
        this.name = sensor == null ? "" : sensor.getName();
        this.vendor = sensor == null ? "" : sensor.getVendor();
        this.sample = sensor == null ? 0d : sensor.getResolution();
    }
}
