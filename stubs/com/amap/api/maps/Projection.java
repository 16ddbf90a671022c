/*
 * Stand-in for the AMap SDK (Projection): map points on the Web Mercator plane (256 pixels a tile) and back.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {

    private static final double TILE = 256d;
    private static final double MAX_LATITUDE = 85.05112878;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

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
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lng);
    }

    int getWidth() {
        return map.getWidth();
    }

    int getHeight() {
        return map.getHeight();
    }

    /**
     * Ignores the camera's tilt and bearing, unlike the SDK, whose screen positions follow a
     * rotated or tilted map.
     */
    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        double[] p = project(latLng);
        double[] t = project(camera.target);
        return new Point((int) Math.round(getWidth() / 2d + (p[0] - t[0]) * scale),
                (int) Math.round(getHeight() / 2d + (p[1] - t[1]) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        double[] t = project(camera.target);
        return unproject(t[0] + (point.x - getWidth() / 2d) / scale, t[1] + (point.y - getHeight() / 2d) / scale);
    }
}
