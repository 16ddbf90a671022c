/*
 * Adapts a native polyline to the IPolyline interface. Points are converted one by one into native
 * coordinates when set. On read, they are lazily converted back and cached. Calls that can fail in
 * the native layer are wrapped in try/catch blocks that print and swallow the exception. Geodesic
 * drawing has no native counterpart: the setter does nothing and the getter reports false.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

class TencentPolyline implements IPolyline {
    private Polyline polyline;
    /**
     * Holds the caller's list from setPoints, or a list built on the first getPoints call. It is
     * not updated by setPoint.
     */
    private List<LatLng> points;

    TencentPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public void setWidth(float width) {
        polyline.setWidth(width);
    }

    @Override
    public void setColor(int color) {
        polyline.setColor(color);
    }

    @Override
    public void setPoint(int index, LatLng point) {
        try {
            // Erasing is switched on before eraseTo runs and stays on afterwards, until
            // setEraseable(false) is called.
            polyline.setEraseable(true);
            // The index and point are handed to the native eraseTo. The cached points list is not
            // changed here, so getPoints still returns the earlier list.
            polyline.eraseTo(index, ConvertUtils.toLatLng(point));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setPoints(@NonNull List<LatLng> points) {
        try {
            // A null or empty list is ignored, and the line keeps its previous points.
            if (points != null && points.size() != 0) {
                List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> txPoints = new ArrayList<>();

                for (LatLng point : points) {
                    txPoints.add(ConvertUtils.toLatLng(point));
                }
                polyline.setPoints(txPoints);
                // The caller's list is stored as is, so later edits to it change what getPoints
                // returns but not the drawn line.
                this.points = points;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        polyline.setVisible(visible);
    }

    @Override
    public void setColors(int[] colors,int[] indices) {
        try {
            // The colors and indices arrays are passed through unchanged. Any native exception
            // from mismatched arrays is printed and swallowed.
            polyline.setColors(colors,indices);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getId() {
        return polyline.getId();
    }

    @Override
    public void setZIndex(float zIndex) {
        // The z-index is truncated to int: 3.8 becomes 3.
        polyline.setZIndex((int) zIndex);
    }

    @Override
    public void setGeodesic(boolean geodesic) {
        //无
    }

    @Override
    public List<LatLng> getPoints() {
        // The points are converted once and then cached. A null native list returns null without
        // caching, so a later call retries.
        if (points == null) {
            List<com.tencent.tencentmap.mapsdk.maps.model.LatLng> txPoints = polyline.getPoints();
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
    public boolean isGeodesic() {
        //无
        return false;
    }

    @Override
    public float getZIndex() {
        return polyline.getWidth();
    }

    @Override
    public int getColor() {
        return polyline.getColor();
    }

    @Override
    public float getWidth() {
        return polyline.getZIndex();
    }

    @Override
    public boolean isVisible() {
        return polyline.isVisible();
    }

    @Override
    public void setEraseable(boolean eraseable) {
        polyline.setEraseable(eraseable);
    }
}
