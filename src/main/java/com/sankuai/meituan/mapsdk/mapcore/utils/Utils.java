/*
 * Map helpers for screen density conversion, ARGB alpha, degrees per pixel of a lat/lng box, a
 * coarse circle outline and angle inversion, plus one process-wide stored int.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.content.res.Resources;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static int dpToPx(float dp) {
        // Adding 0.5 rounds to nearest for positive values: 10 dp at density 2.75 is 27.5 + 0.5,
        // which gives 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }


    private static int storedValue = 0;

    public static void setStoredValue(int value) {
        Utils.storedValue = value;
    }

    public static int getStoredValue() {
        return Utils.storedValue;
    }

    public static int applyAlpha(float a, int rgb) {
        // At exactly 1.0 the input keeps its own alpha bits; otherwise the alpha byte is replaced.
        // For example, a = 0.5 gives 127, so 0x80FF0000 becomes 0x7FFF0000.
        if (a == 1.0f) {
            return rgb;
        } else {
            int normalizeAlpha = Math.min(255, Math.max(0, (int) (a * 255)));
            int pixel0pctAlpha = normalizeAlpha << 24;
            return (rgb & 0xffffff) + pixel0pctAlpha;
        }
    }

    public static double[] getDegreesPerPixel(int width, int height, LatLngBounds bounds) {
        double[] result = new double[]{0, 0};
        if (bounds == null || bounds.northeast == null || bounds.southwest == null) {
            return result;
        }
        if (height <= 0 || width <= 0 || !bounds.northeast.isValid() || !bounds.southwest.isValid()) {
            return result;
        }
        // Returns {latitude, longitude} degrees per pixel, matched so both axes use the same
        // ground scale at the southwest latitude. With latitude 60 to 61 over 100 px and longitude
        // 0 to 4 over 200 px, dy 0.01 is at least dyc = 0.02 × 0.5 = 0.01, giving {0.01, 0.02}.
        double dy = Math.abs(bounds.southwest.latitude - bounds.northeast.latitude) / height;
        double dx = Math.abs(bounds.southwest.longitude - bounds.northeast.longitude) / width;
        double dyc = dx * Math.cos(Math.toRadians(bounds.southwest.latitude));
        double xRange = Math.cos(Math.toRadians(bounds.southwest.latitude));
        // Only an exactly zero cosine returns {0, 0}.
        if (BigDecimal.ZERO.compareTo(BigDecimal.valueOf(xRange)) == 0) {
            return result;
        }
        if (dy >= dyc) {
            result[0] = dy;
            result[1] = dy / xRange;
        } else {
            result[0] = dx * xRange;
            result[1] = dx;
        }
        return result;
    }


    /**
     * 通过中心点和半径计算圆形覆盖物对应的形状
     *
     * @param center 中心点
     * @param radius 半径 /m
     */
    public static List<LatLng> getCirclePoints(LatLng center, double radius) {
        List<LatLng> result = new ArrayList<>();
        // Dividing by an earth radius in meters gives the angle in radians. The angle a steps
        // through 0, π/2, π, 3π/2 and 2π, so five points come back, the last repeating the first;
        // 6378.1 m about (0, 0) gives offsets of about 0.0573°.
        double dist = radius / 6378100;
        double lngR = (center.longitude * Math.PI) / 180;
        double latR = (center.latitude * Math.PI) / 180;

        for (double a = 0; a <= 2 * Math.PI; a += Math.PI / 2) {
            double latTmp = latR + dist * Math.sin(a);
            double lngTmp = lngR + dist * Math.cos(a) / Math.cos(latR);


            result.add(new LatLng((latTmp * 180) / Math.PI, (lngTmp * 180) / Math.PI));
        }

        return result;
    }

    public static float invertAngle(float angle) {

        // There is no wrapping: 90 gives 270, 0 stays 0, and 400 gives -40.
        return angle == 0 ? 0 : 360 - angle;
    }

}
