/*
 * Adapts an SDK polyline to the app's Polyline interface. Point lists, single points and dash
 * patterns are converted between app and SDK types through MeituanConvertUtils. Width, color,
 * alpha, visibility, clickability and geodesic mode pass straight through to the SDK polyline.
 * Equality and hashing delegate to the wrapped polyline, so wrappers around one SDK object behave
 * as the same map key.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.interfaces.Polyline;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.PolylineOptions;

import java.util.List;

class MeituanPolylineImpl implements Polyline {


    private MeituanMapImpl map;
    private com.sankuai.meituan.mapsdk.maps.model.Polyline polyline;

    public MeituanPolylineImpl(MeituanMapImpl map, @NonNull com.sankuai.meituan.mapsdk.maps.model.Polyline polyline, PolylineOptions options) {
        this.map = map;
        // All styling below is read from and written to this SDK polyline directly.
        this.polyline = polyline;
    }

    @Override
    public String getTitle() {
        // The title reported to callers is the SDK polyline's id string.
        return polyline.getId();
    }

    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public List<LatLng> getPoints() {
        List<LatLng> points = MeituanConvertUtils.fromSdkLatLngList(polyline.getPoints());
        return points;
    }

    @Override
    public void setPoints(@NonNull List<LatLng> points) {
        // The whole point list is converted to SDK coordinates and replaces the polyline's points
        // in one call.
        polyline.setPoints(MeituanConvertUtils.toSdkLatLngList(points));
    }

    @Override
    public float getWidth() {
        return polyline.getWidth();
    }

    @Override
    public void setWidth(float width) {
        polyline.setWidth(width);
    }

    @Override
    public int getColor() {
        return polyline.getColor();
    }

    @Override
    public void setColor(int color) {
        polyline.setColor(color);
    }

    @Override
    public float getZIndex() {
        return polyline.getZIndex();
    }

    @Override
    public void setZIndex(float zIndex) {
        // The SDK setter takes an int, so the cast drops the fraction: 2.7 becomes 2 and -0.5
        // becomes 0.
        polyline.setZIndex((int) zIndex);
    }

    @Override
    public boolean isVisible() {
        return polyline.isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        polyline.setVisible(visible);
    }

    @Override
    public void setColorsValues(int[] colors, int[] values) {
        // Both arrays go to the SDK untouched, with no length or null check made here.
        polyline.setColors(colors, values);
    }

    public boolean isClickable() {
        return polyline.isClickable();
    }

    @Override
    public void setClickable(boolean clickable) {
        polyline.setClickable(clickable);
    }

    @Override
    public float getAlpha() {
        return polyline.getAlpha();
    }

    @Override
    public void setAlpha(float alpha) {
        polyline.setAlpha(alpha);
    }

    @Override
    public PolylineOptions.PatternItem getPattern() {
        // Converts the SDK's pattern back into the app's PatternItem type.
        return MeituanConvertUtils.fromSdkPatternItem(polyline.getPattern());
    }


    @Override
    public void setPattern(PolylineOptions.PatternItem pattern) {
        // The app pattern is converted into the SDK's pattern type before it is applied.
        polyline.setPattern(MeituanConvertUtils.convertPatternItem(pattern));
    }

    public void setEraseable(boolean eraseable) {
        polyline.setEraseable(eraseable);
    }

    /**
     * Converts one point and inserts it at index in the SDK polyline; the index is not
     * range-checked here.
     */
    public void insertPoint(int index, LatLng latLng) {
        com.sankuai.meituan.mapsdk.maps.model.LatLng sdkLatLng = MeituanConvertUtils.toSdkLatLng(latLng);
        polyline.insertPoint(index, sdkLatLng);
    }


    @Override
    public void setPoint(int pos, LatLng latLng) {
        // Replaces the point at pos with the converted coordinate; pos is not range-checked here.
        polyline.setPoint(pos, MeituanConvertUtils.toSdkLatLng(latLng));
    }

    @Override
    public void setGeodesic(boolean geodesic) {
        polyline.setGeodesic(geodesic);
    }

    @Override
    public boolean isGeodesic() {
        return polyline.isGeodesic();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // wrapper.
        if (obj == null || getClass() != obj.getClass()) return false;

        MeituanPolylineImpl that = (MeituanPolylineImpl) obj;

        return polyline.equals(that.polyline);

    }

    @Override
    public int hashCode() {
        return polyline.hashCode();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getOriginalObj() {
        // Unchecked cast: the caller picks T, and any type other than the SDK polyline fails with
        // ClassCastException where the result is assigned.
        return (T) polyline;
    }
}
