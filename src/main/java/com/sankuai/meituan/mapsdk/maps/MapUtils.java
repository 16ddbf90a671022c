/*
 * Static helpers for coordinates: a flat-earth distance and a spherical band area in metres,
 * clamping, and conversion between LatLng and "longitude,latitude" strings. parseLatLngList splits
 * on semicolons and hands each piece to parseLatLng.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图工具类
 */
public class MapUtils {

    private MapUtils() {
    }


    /**
     * Degrees times π/180; for example, 90 gives π/2.
     */
    private static double toRadians(double angdeg) {
        return Math.PI * angdeg / 180.0f;
    }

    /**
     * 计算地球上任意两点(经纬度)距离
     *
     * @param latLng1 第一点经纬度
     * @param latLng2 第二点坐标
     * @return 距离 米
     */
    public static float calculateDistance(@NonNull LatLng latLng1, @NonNull LatLng latLng2) {
        // Treats the short span as flat: the longitude gap is shrunk by the cosine of the mean
        // latitude, then Pythagoras is applied. For (0,0) to (0,1) this gives 0.0174533 rad ×
        // 6367000 ≈ 111125 m.
        double EARTH_RADIUS = 6367000.0f;
        double lat1 = latLng1.latitude;
        double lng1 = latLng1.longitude;
        double lon = toRadians(lng1 - latLng2.longitude);
        double x = lon * EARTH_RADIUS
                * Math.cos(toRadians((lat1 + latLng2.latitude) / 2.0f));
        double y = toRadians(lat1 - latLng2.latitude) * EARTH_RADIUS;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两点经纬度所围成区域的面积
     *
     * @param latLng1 第一点经纬度
     * @param latLng2 第二点经纬度
     * @return 面积
     */
    public static float calculateArea(@NonNull LatLng latLng1, @NonNull LatLng latLng2) {
        // Area of the spherical band between the two latitudes and two longitudes: the longitude
        // fraction of a full turn, times 2πR², times the difference of the latitude sines.
        double EARTH_RADIUS = 6378137.0;
        double lowerLatitude = latLng1.latitude;
        double lowerLongitude = latLng1.longitude;
        double upperLatitude = latLng2.latitude;
        double upperLongitude = latLng2.longitude;
        double lowerLatitudeRad = lowerLatitude * Math.PI / 180.0;
        double upperLatitudeRad = upperLatitude * Math.PI / 180.0;
        double sinDiff = Math.sin(lowerLatitudeRad) - Math.sin(upperLatitudeRad);
        double circumference = 2.0 * Math.PI * EARTH_RADIUS;
        double dLongitude = (upperLongitude - lowerLongitude) / 360.0;
        // Wraps a span that crosses the antimeridian. From 170 to -170 the value is -340/360 ≈
        // -0.944, which becomes ≈ 0.056, a 20° span.
        if (dLongitude < 0) {
            dLongitude += 1;
        }
        return (float) (dLongitude * (EARTH_RADIUS * circumference * sinDiff));
    }

    /**
     * The value, held within [min, max].
     */
    public static double clamp(double value, double min, double max) {
        // For example, clamp(5, 0, 3) gives 3. When min exceeds max, the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 转换字符串经纬度为LatLng对象
     *
     * @param str 经纬度字符串，格式为 longitude,latitude
     * @return
     */
    public static LatLng parseLatLng(String str) {
        LatLng result = null;
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        // The text before the first comma is the longitude and the rest is the latitude, so
        // "116.4,39.9" becomes LatLng(39.9, 116.4). Without a comma the result is null, and text
        // that is not a number throws NumberFormatException.
        int position = str.indexOf(',');
        if (position != -1) {
            double lng = Double.valueOf(str.substring(0, position));
            double lat = Double.valueOf(str.substring(position + 1));
            result = new LatLng(lat, lng);
        }
        return result;
    }

    /**
     * 转换LatLng对象为字符串
     *
     * @param latLng
     * @return
     */
    public static String formatLatLng(@NonNull LatLng latLng) {
        return latLng.longitude + "," + latLng.latitude;
    }

    /**
     * 转换字符串坐标集合为LatLng集合，坐标之间以分号分隔
     *
     * @param str
     * @return
     */
    public static List<LatLng> parseLatLngList(String str) {
        List<LatLng> result = null;
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        // Empty or null input returns null, not an empty list. Pieces with no comma, such as the
        // empty text between ";;", are skipped.
        String[] pairs = str.split(";");
        result = new ArrayList<>();
        for (String pair : pairs) {
            LatLng latLng = parseLatLng(pair);
            if (latLng != null) {
                result.add(latLng);
            }
        }
        return result;
    }
}
