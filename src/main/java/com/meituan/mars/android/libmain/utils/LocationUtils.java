/*
 * Gathers helpers the location library shares: position checks, great-circle distance, the WGS-84
 * to GCJ-02 shift, network-type tests, a device fingerprint and big-endian byte decoding. Its one
 * piece of state is regeoCells, an in-memory map from a precision-6 geohash cell to the regeo
 * fields last seen there. saveRegeo fills the map from located results and writes all of it to
 * preferences, loadGeoHash merges the saved copy back in, and addRegeo2Location copies fields into
 * a location that has none. Lookups only see what earlier runs saved once loadGeoHash has been
 * called.
 */
package com.meituan.mars.android.libmain.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.meituan.mars.android.libmain.MtLocation;
import com.meituan.mars.android.libmain.offline.Geohash;
import com.meituan.mars.android.libmain.updater.ConfigCenter;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Coordinate, network and regeo helpers of the location library.
 */
public class LocationUtils {
    private static final String REGEO_KEY = "regeo_geohash";
    private static final int REGEO_PRECISION = 6;
    /**
     * The fields copied in both directions; a field missing from a result is simply left out.
     */
    private static final String[] REGEO_FIELDS = {MtLocation.GEARS_COUNTRY, MtLocation.GEARS_PROVINCE,
            MtLocation.GEARS_CITY, MtLocation.GEARS_DISTRICT, MtLocation.GEARS_MT_CITY_ID, MtLocation.GEARS_DP_CITY_ID};
    /**
     * Geohash cell (precision 6) to the regeo fields a network result gave for it.
     */
    private static final Map<String, JSONObject> regeoCells = new ConcurrentHashMap<>();

    private static final double EARTH_RADIUS_M = 6378137.0;
    private static final double GCJ_A = 6378245.0;
    private static final double GCJ_EE = 0.00669342162296594323;

    /**
     * The kind of a cell location: 1 GSM, 2 CDMA, 9 none (no location, or the radio is off in
     * flight mode).
     */
    public static int getCellLocT(CellLocation cellLocation, Context context) {
        // Flight mode wins over any location passed in, e.g. a GsmCellLocation with flight mode on
        // gives 9.
        if (cellLocation == null || isAirplaneModeOn(context)) {
            return 9;
        }
        if (cellLocation instanceof GsmCellLocation) {
            return 1;
        }
        return cellLocation instanceof CdmaCellLocation ? 2 : 9;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A null context reads as not in flight mode.
        return context != null && Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    public static boolean locCorrect(double latitude, double longitude) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return false;
        }
        // (0, 0) is treated as no fix rather than a real point.
        if (latitude == 0d && longitude == 0d) {
            return false;
        }
        // The bounds are inclusive, so (90, 180) passes and (90.1, 0) fails.
        return latitude >= -90d && latitude <= 90d && longitude >= -180d && longitude <= 180d;
    }

    public static boolean locCorrect(Location location) {
        return location != null && locCorrect(location.getLatitude(), location.getLongitude());
    }

    /**
     * A location counts when it has a position and, for an MtLocation, a success status.
     */
    public static boolean isValidLocation(Location location) {
        if (location == null) {
            return false;
        }
        // A plain Location needs only a valid position; an MtLocation also needs STATUS_SUCCESS.
        if (location instanceof MtLocation && ((MtLocation) location).getStatusCode() != MtLocation.STATUS_SUCCESS) {
            return false;
        }
        return locCorrect(location);
    }

    public static double meterDistanceBetweenPoints(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine distance on a sphere of radius EARTH_RADIUS_M; two points 1° of latitude apart
        // come out near 111 319 m. The min(1, …) stops rounding from pushing asin outside its
        // domain for nearly opposite points.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1d, Math.sqrt(a)));
    }

    public static boolean outOfChina(double lat, double lng) {
        // A plain latitude/longitude box; points exactly on its edge count as inside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * WGS-84 to GCJ-02 ("mars") coordinates; outside China the input comes back unchanged.
     */
    public static double[] gps2Mars(double[] latlng) {
        // Null input or fewer than two values gives null; longer arrays use only the first two.
        if (latlng == null || latlng.length < 2) {
            return null;
        }
        double lat = latlng[0];
        double lng = latlng[1];
        if (outOfChina(lat, lng)) {
            // The result is a new array even when unchanged, so the caller may modify it without
            // touching the input.
            return new double[]{lat, lng};
        }
        // Both transforms take the point relative to longitude 105 and latitude 35. The lines that
        // follow scale their output into degrees using the meridian and prime-vertical radii at
        // this latitude.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - GCJ_EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((GCJ_A * (1 - GCJ_EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (GCJ_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /**
     * Polynomial plus sine terms, where x is the longitude offset and y the latitude offset.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Compared in the device's default time zone, e.g. 23:59 and 00:01 of the next local day are
     * different days.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            // A null context or a failing system call ends in null, which every caller here treats
            // as no connection.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            LogUtils.log(t);
            return null;
        }
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Only the active network counts, so true means mobile data carries traffic now.
     */
    public static boolean isMobileDataConnAndNoWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Wifi, or a 3G/4G/5G mobile connection.
     */
    public static boolean isHighSpeedNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // 2G-class subtypes and UNKNOWN count as slow; any other mobile subtype, LTE included,
        // counts as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    public static boolean isBuildConfigDebug(Context context) {
        // Reads the debuggable flag of the installed app, not a build constant.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * A short line naming the device, system and network, sent with failure reports.
     */
    public static String getKeyInfoFingerprint(Context context) {
        NetworkInfo info = context == null ? null : activeNetwork(context);
        // For example "model:X sdk:30 net:WIFI ", ending with a space; net is "none" when there is
        // no active network.
        return "model:" + Build.MODEL + " sdk:" + Build.VERSION.SDK_INT
                + " net:" + (info == null ? "none" : info.getTypeName()) + " ";
    }

    /**
     * Keeps the regeo fields that a located result carries for its geohash cell, and saves them.
     */
    public static void saveRegeo(Context context, MtLocation location) {
        Bundle extras = location == null ? null : location.getExtras();
        // Only a valid result that already carries a city is kept, so unresolved results never
        // overwrite a cell.
        if (extras == null || !isValidLocation(location) || extras.getString(MtLocation.GEARS_CITY) == null) {
            return;
        }
        try {
            JSONObject fields = new JSONObject();
            for (String field : REGEO_FIELDS) {
                Object value = extras.get(field);
                if (value != null) {
                    fields.put(field, value);
                }
            }
            String cell = Geohash.fromCoordinates(location.getLatitude(), location.getLongitude(), REGEO_PRECISION).toHashString();
            // A newer result for the same cell replaces the older one.
            regeoCells.put(cell, fields);
            if (context != null) {
                JSONObject all = new JSONObject();
                // The whole map is written each time, not just the new cell, so after each save
                // the stored copy matches memory. apply writes to disk in the background.
                for (Map.Entry<String, JSONObject> e : regeoCells.entrySet()) {
                    all.put(e.getKey(), e.getValue());
                }
                ConfigCenter.getPreferences(context).edit().putString(REGEO_KEY, all.toString()).apply();
            }
        } catch (Throwable t) {
            LogUtils.log(LocationUtils.class, t);
        }
    }

    /**
     * Reads the saved regeo cells back.
     */
    public static void loadGeoHash(Context context) {
        try {
            SharedPreferences sp = ConfigCenter.getPreferences(context);
            String saved = sp.getString(REGEO_KEY, null);
            if (saved == null) {
                return;
            }
            JSONObject all = new JSONObject(saved);
            Iterator<String> keys = all.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Merges rather than replaces: saved cells overwrite the same keys in memory and
                // other cells stay. On a damaged string the error is logged, and the keys read
                // before it remain.
                regeoCells.put(key, all.getJSONObject(key));
            }
        } catch (Throwable t) {
            LogUtils.log(LocationUtils.class, t);
        }
    }

    /**
     * Gives a location without regeo fields those known for its geohash cell.
     */
    public static void addRegeo2Location(MtLocation location) {
        if (!isValidLocation(location)) {
            return;
        }
        Bundle extras = location.getExtras();
        // A location that already has a city keeps all its own fields untouched.
        if (extras != null && extras.getString(MtLocation.GEARS_CITY) != null) {
            return;
        }
        String cell = Geohash.fromCoordinates(location.getLatitude(), location.getLongitude(), REGEO_PRECISION).toHashString();
        JSONObject fields = regeoCells.get(cell);
        if (fields == null) {
            return;
        }
        if (extras == null) {
            extras = new Bundle();
        }
        for (String field : REGEO_FIELDS) {
            Object value = fields.opt(field);
            if (value instanceof String) {
                extras.putString(field, (String) value);
            } else if (value instanceof Number) {
                // Numbers come back as long, so a field that was an int when saved is restored as
                // a long.
                extras.putLong(field, ((Number) value).longValue());
            }
        }
        // Set back explicitly because a new Bundle may have been created above.
        location.setExtras(extras);
    }

    // The offline data files are big-endian.
    public static short getShortFrom2Ba(byte[] b) {
        // For example {0x01, 0x02} gives 258 and {0xff, 0xff} gives -1. An array shorter than two
        // bytes throws, and extra bytes are ignored.
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    public static int getIntFrom4Ba(byte[] b) {
        // For example {0x00, 0x00, 0x01, 0x00} gives 256; only the first four bytes are read.
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static long getLongFrom8Ba(byte[] b) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Each pass shifts in the next byte, so {0, 0, 0, 0, 0, 0, 0x01, 0x00} gives 256.
            value = (value << 8) | (b[i] & 0xff);
        }
        return value;
    }

    /**
     * Six bytes as a MAC address, "aa:bb:cc:dd:ee:ff".
     */
    public static String getMacFrom6Ba(byte[] b) {
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Lowercase two-digit groups, e.g. {0x0a, 0, 0, 0, 0, 0x01} gives "0a:00:00:00:00:01".
            sb.append(String.format("%02x", b[i] & 0xff));
        }
        return sb.toString();
    }

    public static String ba2hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            // Two lowercase digits per byte, e.g. {0x0a, 0xff} gives "0aff".
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hex2ba(String hex) {
        // A trailing odd character is ignored, so "0aff1" gives two bytes; a pair that is not hex
        // throws NumberFormatException.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
