/*
 * Static helpers for map code: dp/px conversion based on system display density, ARGB alpha
 * blending, degrees-per-pixel for bounds shown in a view, a four-direction ring of points around a
 * centre, and angle inversion. It also holds one process-wide int value with a getter and setter.
 */
package com.meituan.qcs.android.map.business;

import android.content.res.Resources;

import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives (int)(27.5 + 0.5) =
        // 28.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Static, so a single value is shared by every caller in the process.
     */
    private static int savedValue = 0;

    public static int getSavedValue() {
        return savedValue;
    }

    public static void setSavedValue(int _savedValue) {
        savedValue = _savedValue;
    }

    /**
     * Alpha 1 returns the colour untouched. Otherwise alpha is scaled to 0-255, clamped and
     * written into the top byte. For example, 0.5 on 0xFF336699 gives (int)127.5 = 127, which is
     * 0x7F336699. Adding works like OR because the low 24 bits of the shifted alpha are zero.
     */
    public static int applyAlphaToColor(final float alpha, final int color) {
        int originalAlpha = 0xFF;

        if (alpha == 1f) {
            return color;
        }

        int tAlpha = (int)(alpha * originalAlpha);
        tAlpha = Math.min(originalAlpha, Math.max(tAlpha, 0)) << 24;

        return tAlpha + (color & 0x00FFFFFF);
    }

    /**
     * @param spanBounds bounds 需要非空，而且有效值
     */
    public static double[] calculateLatLngPerPixel(int width, int height, LatLngBounds spanBounds) {
        double[] result = new double[]{0, 0};
        if (spanBounds == null || spanBounds.northeast == null || spanBounds.southwest == null ||
                height <= 0 || width <= 0 || !spanBounds.northeast.isValid()
                || !spanBounds.southwest.isValid()) {
            return result;
        }

        double tLatTotal = Math.abs(spanBounds.southwest.latitude - spanBounds.northeast.latitude);
        double tLngTotal = Math.abs(spanBounds.southwest.longitude - spanBounds.northeast.longitude);

        double tPerPixelLat = tLatTotal / height;
        double tPerPixelLng = tLngTotal / width;

        // Scales longitude degrees by cos(latitude) so both axes are compared in comparable ground
        // units.
        double tPerPixelLngOnGiveLat = tPerPixelLng
                * Math.cos(Math.toRadians(spanBounds.southwest.latitude));

        // 边界校验 min(perPixelLat, perPixelLngOnGiveLat) > 0
        double tCosSouthwestLat = Math
                .cos(Math.toRadians(spanBounds.southwest.latitude));

        // At ±90 degrees latitude the cosine is zero and the division below would be undefined, so
        // {0, 0} is returned instead.
        if (BigDecimal.ZERO.compareTo(BigDecimal.valueOf(tCosSouthwestLat)) == 0) { // cos(90) == 0
            return result;
        }

        if (tPerPixelLat >= tPerPixelLngOnGiveLat) {
            // 以纬度跨度为准，转换经度
            result[0] = tPerPixelLat;
            result[1] = tPerPixelLat / tCosSouthwestLat;
        }else {
            // 以经度跨度为准，转换纬度
            result[0] = tPerPixelLng * tCosSouthwestLat;
            result[1] = tPerPixelLng;
        }

        return result;
    }

    /**
     * Expects a non-null centre. The radius is divided by 6378100 to get an angular offset in
     * radians; longitude offsets are widened by 1/cos(latitude). The loop steps a quarter turn at
     * a time from 0, starting east and going through north, west and south.
     */
    public static List<LatLng> createCirclePoints(LatLng circleCenter, double radius) {
        List<LatLng>  points = new ArrayList<LatLng>();

        double circleCenterLatitudeToRad = circleCenter.latitude * Math.PI / 180;
        double circleCenterLongitudeToRad = circleCenter.longitude * Math.PI / 180;

        for (double angle = 0; angle <= 2 * Math.PI; angle += Math.PI / 2) {
            double pointLatitudeToRad = circleCenterLatitudeToRad +
                    ((radius / 6378100) * Math.sin(angle));
            double pointLongitudeToRad = circleCenterLongitudeToRad +
                    ((radius / 6378100) * Math.cos(angle)/Math
                            .cos(circleCenterLatitudeToRad));


            LatLng point= new LatLng(pointLatitudeToRad * 180 / Math.PI,
                    pointLongitudeToRad * 180 / Math.PI);

            points.add(point);
        }

        return points;

    }

    /**
     * Mirrors the angle within a full turn: 90 becomes 270, and 0 stays 0 rather than becoming
     * 360.
     */
    public static float invertAngle(float angle) {
        return (angle == 0F ? 0F : 360F - angle);
    }

}
