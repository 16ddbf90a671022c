/*
 * Keeps one running GPS record that three feeds update in place: Android Location fixes, raw NMEA
 * sentences and satellite counts. recordLocationInfo overwrites the position fields on every call.
 * dealGpsNmea and dealGpsSatellites write a value only when it parses or arrives above 0, so an
 * earlier value stays until a newer one replaces it. DOP values from GGA and GSA sentences are
 * clamped to a fixed range before they are stored.
 */
package com.meituan.mars.android.collector.provider;

import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.mars.android.collector.LocationCollector;
import com.meituan.mars.android.collector.utils.Utils;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class CollectorGpsReportInfoCache {
    /**
     * DOP readings are kept between 0.5 and 99.9, and parsed values outside this range are pulled
     * to the nearest bound.
     */
    static final double MAX_DOP = 99.9;
    static final double MIN_DOP = 0.5;
    final String logPrefix = "CollectorGpsReportInfoCache ";
    CollectorGpsInfo collectorGpsInfo;
    Location location;

    public CollectorGpsReportInfoCache() {
        collectorGpsInfo = new CollectorGpsInfo();
    }

    /**
     * Examples: 120.0 gives 99.9, 0.2 gives 0.5, and 1.5 is returned unchanged.
     */
    private double clamp(double d) {
        double result = d;
        if (d > MAX_DOP) {
            result = MAX_DOP;
        } else if (d < MIN_DOP) {
            result = MIN_DOP;
        }
        return result;
    }

    /**
     * Null or blank input returns 0, which callers skip since they only store values above 0. With
     * a '*', the part after it is the sentence's checksum and only the part before it is read:
     * "1.8*39" gives 1.8, and "*56" gives 0.
     */
    private double parseDop(String dopString) {
        double result = 0;
        if (!TextUtils.isEmpty(dopString)) {
            String str = dopString.trim();
            if (TextUtils.isEmpty(str)) {
                LogUtils.d("str after trim is empty");
                return result;
            }
            String[] tmp = str.split("\\*");
            if (tmp.length > 1) {
                //复杂情况: 数值*校验和, 只取数值
                try {
                    // An empty value before the '*' is skipped, and a value that fails to parse is
                    // swallowed by the catch; both leave 0.
                    if (0 != tmp[0].length()) {
                        result = clamp(Double.parseDouble(tmp[0]));
                    }
                } catch (Throwable e) {
                }
            } else {
                // Without a '*' the parse sits outside the try, so a non-numeric field throws
                // NumberFormatException out of dealGpsNmea to its caller.
                result = Double.parseDouble(str);
                result = clamp(result);
            }
        }
        return result;
    }

    public void recordLocationInfo(Location location) {
        if (location == null) {
            LogUtils.d(logPrefix + "recordLocationInfo location null");
            return;
        }

        // The raw fix is kept even when the record below is missing.
        this.location = location;

        if (null == collectorGpsInfo) {
            LogUtils.d(logPrefix + "recordLocationInfo collectorGpsInfo null");
            return;
        }

        // Unlike the record's Location constructor, these lines copy without checking hasAccuracy
        // and the like, so each call replaces every position field.
        collectorGpsInfo.accuracy = location.getAccuracy();
        collectorGpsInfo.altitude = location.getAltitude();
        collectorGpsInfo.bearing = location.getBearing();
        collectorGpsInfo.speed = location.getSpeed();
        collectorGpsInfo.time = location.getTime();
        collectorGpsInfo.latitude = location.getLatitude();
        collectorGpsInfo.longitude = location.getLongitude();
        collectorGpsInfo.inChina = Utils.isInChina(LocationCollector.getContext(), location);
        collectorGpsInfo.elapsedTime = SystemClock.elapsedRealtime();
    }

    public void dealGpsNmea(GpsInfo nema) {
        if (null == collectorGpsInfo) {
            LogUtils.d(logPrefix + "dealGpsSatellites dealGpsNmea null");
            return;
        }

        if (nema == null) {
            LogUtils.d(logPrefix + "dealGpsNmea nema null");
            return;
        }

        if (TextUtils.isEmpty(nema.nmea)) {
            LogUtils.d(logPrefix + "dealGpsNmea nema.nmea null");
            return;
        }

        // -1 marks a value as not found; only values above 0 are stored at the end, so a sentence
        // that lacks a field leaves the earlier value in place.
        double hdop = -1;
        double vdop = -1;
        double pdop = -1;
        int gpsstatus = -1;
//        $GPGGA,121730,3955.2114,N,11614.7417,E,1,07,1.5,95.2,M,-9.3,M,,*56
        if (nema.nmea.contains("GPGGA")) {
            // In the example GGA line, tmp[6] is the fix quality "1" and tmp[8] is the HDOP "1.5".
            String[] tmp = nema.nmea.split(",");
            // A sentence that is too short returns at once, so nothing from this call is stored.
            if (tmp.length < 9) {
                LogUtils.d(logPrefix + "dealGpsNmea $GPGGA have not HDOP");
                return;
            } else {
                LogUtils.d(logPrefix + "tmp[8] " + tmp[8] + " tmp[6] " + tmp[6]);
                hdop = parseDop(tmp[8]);
                // An empty or non-numeric fix-quality field makes parseInt throw, so none of this
                // call's values are stored.
                gpsstatus = Integer.parseInt(tmp[6]);
            }
        }

//        $GPGSA,A,3,29,31,08,27,10,16,05,21,26,,,,2.6,1.9,1.8*39
        if (nema.nmea.contains("GPGSA")) {
            // In the example GSA line, tmp[15], tmp[16] and tmp[17] give PDOP 2.6, HDOP 1.9 and
            // VDOP 1.8, the last after parseDop drops "*39".
            String[] tmp = nema.nmea.split(",");
            if (tmp.length < 18) {
                LogUtils.d(logPrefix + "dealGpsNmea $GPGGA have not HDOP");
                return;
            } else {
                LogUtils.d(logPrefix + "tmp[15] " + tmp[15] + " tmp[16] " + tmp[16] + " tmp[17] " + tmp[17]);
                hdop = parseDop(tmp[16]);
                vdop = parseDop(tmp[17]);
                pdop = parseDop(tmp[15]);
            }
        }

        // A fix quality of 0, or a DOP that parsed to 0, never overwrites a stored value.
        if (hdop > 0) {
            collectorGpsInfo.hdop = hdop;
        }

        if (pdop > 0) {
            collectorGpsInfo.pdop = pdop;
        }

        if (vdop > 0) {
            collectorGpsInfo.vdop = vdop;
        }

        if (gpsstatus > 0) {
            collectorGpsInfo.gpsStatus = gpsstatus;
        }

        LogUtils.d(logPrefix + "dealGpsNmea collectorGpsInfo.hdop " + collectorGpsInfo.hdop + " collectorGpsInfo.pdop " + collectorGpsInfo.pdop + " collectorGpsInfo.vdop " + collectorGpsInfo.vdop + " collectorGpsInfo.gpsstatus " + collectorGpsInfo.gpsStatus);
    }

    public void dealGpsSatellites(GpsInfo gpsSatellites) {
        if (null == gpsSatellites) {
            LogUtils.d(logPrefix + "dealGpsSatellites gpsSatellites null");
            return;
        }

        if (null == collectorGpsInfo) {
            LogUtils.d(logPrefix + "dealGpsSatellites collectorGpsInfo null");
            return;
        }

        // A count of 0 is ignored, so a report with no satellites keeps the previous counts.
        if (gpsSatellites.view > 0) {
            collectorGpsInfo.satelliteNum = gpsSatellites.view;
        }

        if (gpsSatellites.available > 0) {
            collectorGpsInfo.usedInFixNum = gpsSatellites.available;
        }

        LogUtils.d(logPrefix + "collectorGpsInfo.satenum " + collectorGpsInfo.satelliteNum + " collectorGpsInfo.usedinfixnum " + collectorGpsInfo.usedInFixNum + " gpsSatellites.view " + gpsSatellites.view + " gpsSatellites.available " + gpsSatellites.available);
    }

}
