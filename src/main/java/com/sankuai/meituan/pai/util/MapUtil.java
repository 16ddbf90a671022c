/*
 * Geometry helpers for map coordinates, plus a check for an installed package. One helper converts
 * a coordinate with a fixed polar-offset formula. The three distance helpers share an argument
 * order (a point X, then a segment's two ends). They take every side length from
 * MapUtils.calculateDistance and work only from the three pairwise distances.
 */
package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {


    /**
     * 高德地图转百度地图
     *
     * @param gg_lat
     * @param gg_lon
     */
    public static LatLng gaoDeToBaidu(double gg_lat, double gg_lon) {
        double bd_lat;
        double bd_lon;
        // Treats longitude as x and latitude as y, converts to polar form and nudges the radius
        // and angle by small trigonometric terms. It then adds constant offsets of 0.0065 to
        // longitude and 0.006 to latitude.
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        bd_lon = z * Math.cos(theta) + 0.0065;
        bd_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(bd_lat, bd_lon);
    }


    /**
     * 获取点到直线的垂直距离
     *
     * @param X     三角形的应    用于求高的点
     * @param Point 三角形的应该在直线上的点
     * @param Point1 另一顶角
     */

    public static double getH(LatLng X, LatLng Point, LatLng Point1) {
        double h;
        // a is X to Point, b is X to Point1, c is the segment Point to Point1.
        double a = MapUtils.calculateDistance(X, Point);//求出三边长
        double b = MapUtils.calculateDistance(X, Point1);
        double c = MapUtils.calculateDistance(Point, Point1);
        double p = (a + b + c) / 2;

        //h是点到直线的垂直距离
        h = Math.sqrt(p * (p - a) * (p - b) * (p - c)) * 2 / a;

        // The result is capped at b, so in the 3-4-5 example b (4) is returned. If a is zero or
        // the radicand rounds below zero, h is NaN, the comparison is false and b is returned.
        if (h < b) {

            return h;
        } else {
            return b;
        }


    }

    /**
     * 判断相对于 点，点附近的点
     *
     * @param X
     * @param Point
     * @param Point1
     * @return 直线中距离X较近的点
     */
    public static LatLng getNearLatLng(LatLng X, LatLng Point, LatLng Point1) {

        float distance1 = MapUtils.calculateDistance(X, Point);

        Log.e("distance", "distance =" + distance1);
        float distance2 = MapUtils.calculateDistance(X, Point1);
        Log.e("distance", "distance =" + distance2);

        // Ties go to Point, since only a strictly greater distance1 selects Point1.
        if (distance1 > distance2) {

            return Point1;
        } else {

            return Point;
        }

    }


    /**
     * 判断点到直线的垂足是否在直线上
     *
     * @param X     三角形的应    用于求高的点
     * @param Point 三角形的应该在直线上的点
     * @param Point1
     */

    public static boolean ifAcuteAngle(LatLng X, LatLng Point, LatLng Point1) {
        // These hold plain distances; the squaring happens in the condition below.
        float BC2, AB2, AC2;//两点间距离
        AB2 = MapUtils.calculateDistance(X, Point);//求出三边长
        AC2 = MapUtils.calculateDistance(X, Point1);
        BC2 = MapUtils.calculateDistance(Point, Point1);
        //当两边的平方和都大于第三边的平方时说明该点到直线的垂足在线段上
        if (AB2 * AB2 + AC2 * AC2 - BC2 * BC2 > 0 && (AB2 * AB2 + BC2 * BC2 - AC2 * AC2 > 0)) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context
     * @param packageName：应用包名
     */
    public static boolean isAvilible(Context context, String packageName) {
        // Checks the installed package names for an exact match; a null list from the package
        // manager yields false.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = (pinfo.get(i)).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

}
