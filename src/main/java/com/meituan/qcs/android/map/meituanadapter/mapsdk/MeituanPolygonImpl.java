/*
 * Adapts an SDK polygon to the app's Polygon interface, so callers only ever handle app-side
 * LatLng values. Point lists and hit-test coordinates are converted through MeituanConvertUtils on
 * every call. Styling, visibility, z-order and removal pass straight to the wrapped polygon.
 * Equality and hash code come from the wrapped polygon, so two wrappers around the same SDK object
 * compare equal.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.interfaces.Polygon;
import com.meituan.qcs.android.map.model.LatLng;

import java.util.List;

public class MeituanPolygonImpl implements Polygon {
    private com.sankuai.meituan.mapsdk.maps.model.Polygon polygon;
    private MeituanMapImpl map;

    public MeituanPolygonImpl(MeituanMapImpl map, @NonNull com.sankuai.meituan.mapsdk.maps.model.Polygon polygon) {
        this.map = map;
        this.polygon = polygon;
    }

    @Override
    public boolean contains(LatLng latLng) {
        // A null point returns false without any conversion; otherwise the point is converted to
        // the SDK type and the SDK polygon does the hit test.
        return latLng != null && polygon.contains(MeituanConvertUtils.toSdkLatLng(latLng));
    }

    @Override
    public List<LatLng> getPoints() {
        // Converts the SDK polygon's current points back to app LatLng values on each call.
        return MeituanConvertUtils.fromSdkLatLngList(polygon.getPoints());
    }

    @Override
    public void setPoints(List<LatLng> latLngList) {
        polygon.setPoints(MeituanConvertUtils.toSdkLatLngList(latLngList));
    }

    @Override
    public int getStrokeColor() {
        return polygon.getStrokeColor();
    }

    @Override
    public void setStrokeColor(int strokeColor) {
        polygon.setStrokeColor(strokeColor);
    }

    @Override
    public float getStrokeWidth() {
        return polygon.getStrokeWidth();
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        polygon.setStrokeWidth(strokeWidth);
    }

    @Override
    public int getFillColor() {
        return polygon.getFillColor();
    }

    @Override
    public void setFillColor(int fillColor) {
        polygon.setFillColor(fillColor);
    }

    @Override
    public float getZIndex() {
        return polygon.getZIndex();
    }

    @Override
    public void setZIndex(int z) {
        // Takes an int here, while getZIndex returns a float.
        polygon.setZIndex(z);
    }

    @Override
    public boolean isVisible() {
        return polygon.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        polygon.setVisible(visible);
    }

    @Override
    public void remove() {
        polygon.remove();
    }

    @Override
    public String getTitle() {
        // The title reported to callers is the SDK polygon's id string.
        return polygon.getId();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOriginalObj() {
        // Unchecked cast: the caller picks T, and any type other than the SDK polygon fails with
        // ClassCastException where the result is assigned.
        return (T) polygon;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // wrapper.
        if (obj == null || getClass() != obj.getClass()) return false;

        MeituanPolygonImpl that = (MeituanPolygonImpl) obj;

        return polygon.equals(that.polygon);

    }

    @Override
    public int hashCode() {
        return polygon.hashCode();
    }
}
