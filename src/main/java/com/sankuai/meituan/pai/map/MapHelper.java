/*
 * Converts dp values to pixels and estimates two opposite corner coordinates around a map center,
 * splitting a given length along the screen diagonal in proportion to the screen's width and
 * usable height.
 */
package com.sankuai.meituan.pai.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class MapHelper {
    private static double toRadians(double inDeg) {
        return Math.PI * inDeg / 180;
    }

    private static double toDegrees(double inRad) {
        return 180 * inRad / Math.PI;
    }

    /**
     * Adds 0.5 before the int cast so positive results round to nearest; e.g. 44 dp at density
     * 2.75 gives 121 + 0.5, truncated to 121.
     */
    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Slot 0 holds the lower-latitude, lower-longitude corner and slot 1 the upper one; both slots
     * stay null when activity is null.
     */
    public static LatLng[] getScreenCorners(Activity activity, LatLng center, int length) {
        LatLng[] cornerLatLngArr = new LatLng[2];
        if (activity != null) {
            WindowManager wm = activity.getWindowManager();
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            int statusHeight = 0;
            int resourceId = activity.getResources().
                    getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            double x = size.x;
            // Usable height drops the status bar, when that platform resource exists, and a
            // further 44 dp strip.
            double y = size.y - statusHeight - dipToPx(activity, 44);
            double h = Math.sqrt(x * x + y * y);
            double deltaLat = toDegrees(length * y / h / 6367000);
            // Dividing by the cosine at latitude center - deltaLat/2 widens the longitude span as
            // latitude grows.
            double deltaLon = toDegrees(length * x / h / (6367000 * Math.cos(toRadians((2 * center.latitude - deltaLat) / 2))));
            LatLng cornerLatLng1 = new LatLng(center.latitude - deltaLat, center.longitude - deltaLon);
            LatLng cornerLatLng2 = new LatLng(center.latitude + deltaLat, center.longitude + deltaLon);
            cornerLatLngArr[0] = cornerLatLng1;
            cornerLatLngArr[1] = cornerLatLng2;
        }
        return cornerLatLngArr;
    }

}
