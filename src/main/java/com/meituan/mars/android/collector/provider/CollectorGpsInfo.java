/*
 * Holds a snapshot of one GPS fix, along with satellite and dilution-of-precision data. The
 * Location constructor copies the position, the time and the optional accuracy, altitude, bearing
 * and speed, and stamps the boot-relative elapsed time. The status, satellite-count and DOP fields
 * stay 0 there; the report cache in the same package fills them in.
 */
package com.meituan.mars.android.collector.provider;

import android.location.Location;
import android.os.SystemClock;

import com.meituan.mars.android.collector.LocationCollector;
import com.meituan.mars.android.collector.utils.Utils;

public class CollectorGpsInfo {
    float speed;
    //速度
    float accuracy;
    //精度
    double altitude;
    //海拔
    float bearing;
    long time;
    double latitude;
    //纬度
    double longitude;
    //经度
    boolean inChina;
    long elapsedTime;
    long createdTime;
    int gpsStatus;
    int satelliteNum;
    int usedInFixNum;
    double hdop;
    double pdop;
    double vdop;

    public CollectorGpsInfo() {
    }

    /**
     * Each optional value is read only when the fix reports it; otherwise the field keeps its
     * default of 0.
     */
    public CollectorGpsInfo(Location location) {
        if (location.hasAccuracy()) {
            accuracy = location.getAccuracy();
        }
        if (location.hasAltitude()) {
            altitude = location.getAltitude();
        }
        if (location.hasBearing()) {
            bearing = location.getBearing();
        }
        if (location.hasSpeed()) {
            speed = location.getSpeed();
        }
        time = location.getTime();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        inChina = Utils.isInChina(LocationCollector.getContext(), location);
        elapsedTime = SystemClock.elapsedRealtime();
    }
}
