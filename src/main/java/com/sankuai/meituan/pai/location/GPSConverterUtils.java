/*
 * Static converters among the coordinate systems named in the Javadocs (BD-09, GCJ-02, WGS84),
 * working in degrees with latitude first. BD-09 and GCJ-02 differ by a fixed shift plus a small
 * change to radius and angle in polar form. WGS84 to GCJ-02 adds offsets from transformLat and
 * transformLon, scaled with a and ee, and only inside the outOfChina box. The GCJ-02 to WGS84 step
 * and the BD-09 to WGS84 chain reuse these pieces.
 */
package com.sankuai.meituan.pai.location;

public class GPSConverterUtils {
    public static final String BAIDU_LBS_TYPE = "bd09ll";

    public static double pi = 3.141592653589793;
    public static double a = 6378245.0;
    public static double ee = 0.006693421622965943;

    /**
     * 百度坐标系 (BD-09) 与 国测局坐标系 (GCJ-02)的转换
     * 即 百度 转 谷歌、高德
     *
     * @param lat
     * @param lon
     * @return
     */
    public static GPS bd09_To_Gcj02(double lat, double lon) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        // Removes the shift, then in polar form shrinks the radius and turns the angle by tiny
        // sine and cosine terms. gcj02_To_Bd09 applies the same terms with opposite signs before
        // adding the shift back, so the two methods are near inverses but not exact ones.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new GPS(gg_lat, gg_lng);
    }

    /**
     * 百度坐标系 (BD-09) 与 WGS84 坐标系 的转换
     * 即 百度 转 gps设备
     *
     * @param lat
     * @param lon
     * @return
     */
    public static GPS bd09_To_Gps84(double lat, double lon) {
        GPS gps = bd09_To_Gcj02(lat, lon);
        return gcj_To_Gps84(gps.getLat(), gps.getLon());
    }

    /**
     * 国测局坐标系 (GCJ02) 转换成 百度坐标系 (BD-09)
     * <p>
     * 谷歌、高德 转 百度
     *
     * @param lat
     * @param lon
     * @return
     */
    public static GPS gcj02_To_Bd09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * pi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * pi);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new GPS(bd_lat, bd_lng);
    }

    /**
     * 国测局坐标系 转 WGS84 坐标系
     * <p>
     * 谷歌、高德 转 gps设备
     *
     * @param lat
     * @param lon
     * @return
     */
    public static GPS gcj_To_Gps84(double lat, double lon) {
        GPS gps = transform(lat, lon);
        // This is a one-step inverse. transform adds an offset d to g, so 2g - transform(g) equals
        // g - d(g), which is approximate because d is evaluated at g rather than at the unknown
        // original point. Outside the box transform returns g, so the input comes back unchanged.
        double lontitude = lon * 2 - gps.getLon();
        double latitude = lat * 2 - gps.getLat();
        return new GPS(latitude, lontitude);
    }

    /**
     * WGS84 坐标系 转 国测局
     * <p>
     * gps设备 转 谷歌、高德
     *
     * @param lat
     * @param lon
     * @return
     */
    public static GPS gps84_To_Gcj02(double lat, double lon) {
        // Outside the box this returns null, unlike transform, which returns the input;
        // RealTimeLocation checks for null before using the result.
        if (outOfChina(lat, lon)) {
            return null;
        } else {
            double dLat = transformLat(lon - 105.0, lat - 35.0);
            double dLon = transformLon(lon - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Scales the raw offsets into degrees using the latitude-dependent terms magic and
            // sqrtMagic; the longitude term also divides by cos(radLat).
            dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
            dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
            double mgLat = lat + dLat;
            double mgLon = lon + dLon;
            return new GPS(mgLat, mgLon);
        }
    }

    /**
     * WGS84 坐标系 转 国测局
     * <p>
     * gps设备 转 谷歌、高德
     *
     * @param wgLat
     * @param wgLon
     * @return
     */
    public static GPS transform(double wgLat, double wgLon) {
        if (outOfChina(wgLat, wgLon)) {
            return new GPS(wgLat, wgLon);
        } else {
            double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
            double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
            double radLat = wgLat / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
            dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
            double mgLat = wgLat + dLat;
            double mgLon = wgLon + dLon;
            return new GPS(mgLat, mgLon);
        }
    }

    public static boolean outOfChina(double lat, double lon) {
        // This is a plain latitude/longitude rectangle. For example, (35, 150) is outside because
        // 150 > 137.8347, and (0, 0) is outside as well.
        return lon < 72.004 || lon > 137.8347 || (lat < 0.8293 || lat > 55.8271);
    }

    //纬度计算
    public static double transformLat(double x, double y) {
        // x and y are offsets from longitude 105 and latitude 35, and Math.abs keeps sqrt defined
        // for points west of 105.
        double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        result += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return result;
    }

    //经度计算
    public static double transformLon(double x, double y) {
        double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        result += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return result;
    }

}
