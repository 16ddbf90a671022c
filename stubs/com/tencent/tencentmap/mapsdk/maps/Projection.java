/*
 * Stand-in for the Tencent map SDK (Projection): screen pixels to map points and back, on the Web Mercator plane (256 pixels a tile).
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

/**
 * Converts between screen pixels and map points by scaling the zoom-0 Web Mercator plane by 2^zoom
 * around the camera target, which sits at TencentMap.getCenterPoint. The camera's tilt and bearing
 * are ignored here, unlike the SDK, whose projection follows a tilted or rotated camera.
 */
public final class Projection {

    private static final double TILE = 256d;
    private static final double MAX_LATITUDE = 85.05112878;

    private final TencentMap map;

    Projection(TencentMap map) {
        this.map = map;
    }

    /**
     * The point on the world plane at zoom 0, x and y from 0 to 256.
     */
    static double[] project(LatLng latLng) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        double x = (latLng.longitude + 180d) / 360d * TILE;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE;
        return new double[]{x, y};
    }

    static LatLng unproject(double x, double y) {
        double lng = x / TILE * 360d - 180d;
        double n = Math.PI - 2 * Math.PI * y / TILE;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    int getWidth() {
        return map.getWidth();
    }

    int getHeight() {
        return map.getHeight();
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        double[] p = project(latLng);
        double[] t = project(camera.target);
        Point center = map.getCenterPoint();
        return new Point((int) Math.round(center.x + (p[0] - t[0]) * scale),
                (int) Math.round(center.y + (p[1] - t[1]) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        double[] t = project(camera.target);
        Point center = map.getCenterPoint();
        return unproject(t[0] + (point.x - center.x) / scale, t[1] + (point.y - center.y) / scale);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, getHeight()));
        LatLng nearRight = fromScreenLocation(new Point(getWidth(), getHeight()));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(getWidth(), 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /**
     * Meters that one pixel spans at the latitude and the current zoom.
     */
    public double metersPerPixel(double latitude) {
        double worldMeters = 2 * Math.PI * 6378137d * Math.cos(Math.toRadians(latitude));
        return worldMeters / (TILE * Math.pow(2, map.getCameraPosition().zoom));
    }
}
