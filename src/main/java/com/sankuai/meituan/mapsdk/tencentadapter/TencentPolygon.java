/*
 * Adapts a native polygon to the IPolygon interface. The outline is converted point by point into
 * native coordinates on write. On read, it is lazily converted back and cached. Setters and
 * queries that convert input catch exceptions and print them instead of throwing. Width and
 * z-index are cast to int before being forwarded.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IPolygon;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;

class TencentPolygon implements IPolygon {
    private Polygon polygon;
    /**
     * The list last passed to setPoints, or the list built on the first getPoints call. It stays
     * null until one of those happens.
     */
    private List<LatLng> points;

    TencentPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    @Override
    public void remove() {
        polygon.remove();
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // The fractional part is dropped by the int cast: 2.7 becomes 2.
        polygon.setStrokeWidth((int) strokeWidth);
    }

    @Override
    public void setFillColor(int color) {
        polygon.setFillColor(color);
    }

    @Override
    public void setPoints(@NonNull List<LatLng> points) {
        try {
            // A null or empty list is ignored, and the polygon keeps its previous outline.
            if (points != null && points.size() != 0) {
                List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> txPoints = new ArrayList<>(points.size());
                for (LatLng point : points) {
                    txPoints.add(ConvertUtils.toLatLng(point));
                }
                polygon.setPoints(txPoints);
                // The caller's list itself is stored, not a copy. Later changes the caller makes
                // to that list show up in getPoints without reaching the native polygon.
                this.points = points;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setVisible(boolean visible) {
        polygon.setVisible(visible);
    }

    @Override
    public boolean contains(@NonNull LatLng point) {
        // The default is false, so a null point or any native exception reports the point as
        // outside.
        boolean contains = false;
        try {
            contains = polygon.contains(new com.tencent.tencentmap.mapsdk.maps.model.LatLng(point.latitude, point
                .longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contains;
    }

    @Override
    public String getId() {
        return polygon.getId();
    }

    @Override
    public void setZIndex(float z) {
        // The int cast truncates, so z-indexes 1.2 and 1.9 both become 1.
        polygon.setZIndex((int) z);
    }

    @Override
    public void setStrokeColor(int color) {
        polygon.setStrokeColor(color);
    }

    @Override
    public List<LatLng> getPoints() {
        // The points are converted once and then cached. When the native polygon returns null,
        // null is returned and nothing is cached, so the next call asks the native polygon again.
        if (points == null) {
            List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> txPoints = polygon.getPoints();
            if (txPoints == null) {
                return null;
            }
            points = new ArrayList<>();
            for (com.tencent.tencentmap.mapsdk.maps.model.LatLng txPoint : txPoints) {
                points.add(new LatLng(txPoint.latitude, txPoint.longitude));
            }

        }
        return points;
    }

    @Override
    public float getZIndex() {
        return polygon.getStrokeWidth();
    }

    @Override
    public int getFillColor() {
        return polygon.getStrokeColor();
    }

    @Override
    public int getStrokeColor() {
        return polygon.getFillColor();
    }

    @Override
    public float getStrokeWidth() {
        return polygon.getZIndex();
    }

    @Override
    public boolean isVisible() {
        return polygon.isVisible();
    }

}
