/*
 * Exposes an SDK circle through the adapter's Circle interface, forwarding each property read and
 * write to the wrapped circle and converting LatLng values between the two models with
 * MeituanConvertUtils. Equality and hashing follow the wrapped circle, so two wrappers around the
 * same SDK circle count as equal.
 */
package com.meituan.qcs.android.map.meituanadapter.mapsdk;

import android.support.annotation.NonNull;

import com.meituan.qcs.android.map.interfaces.Circle;
import com.meituan.qcs.android.map.model.LatLng;

public class MeituanCircleImpl implements Circle {
    private com.sankuai.meituan.mapsdk.maps.model.Circle circle;

    private MeituanMapImpl map;

    /**
     * The SDK circle must be non-null; no method checks it before use.
     */
    public MeituanCircleImpl(MeituanMapImpl map, @NonNull com.sankuai.meituan.mapsdk.maps.model.Circle circle) {
        this.map = map;
        this.circle = circle;
    }

    @Override
    public boolean contains(LatLng latLng) {
        if (latLng != null) {
            return circle.contains(MeituanConvertUtils.toSdkLatLng(latLng));
        }
        return false;
    }

    @Override
    public LatLng getCenter() {
        return MeituanConvertUtils.fromSdkLatLng(circle.getCenter());
    }

    @Override
    public void setCenter(@NonNull LatLng latLng) {
        circle.setCenter(MeituanConvertUtils.toSdkLatLng(latLng));
    }

    @Override
    public int getStrokeColor() {
        return circle.getStrokeColor();

    }

    @Override
    public void setStrokeColor(int color) {
        circle.setStrokeColor(color);

    }

    @Override
    public float getStrokeWidth() {
        return circle.getStrokeWidth();

    }

    @Override
    public void setStrokeWidth(float strokeMitre) {
        circle.setStrokeWidth(strokeMitre);
    }

    @Override
    public int getFillColor() {
        return circle.getFillColor();

    }

    @Override
    public void setFillColor(int color) {
        circle.setFillColor(color);

    }

    /**
     * The SDK's z-index is truncated toward zero, so 2.9 reads back as 2.
     */
    @Override
    public int getZIndex() {
        return (int) circle.getZIndex();

    }

    @Override
    public void setZIndex(int zIndex) {
        circle.setZIndex(zIndex);

    }

    @Override
    public boolean isVisible() {
        return circle.isVisible();

    }

    @Override
    public void setVisible(boolean visible) {
        circle.setVisible(visible);

    }

    @Override
    public void remove() {
        circle.remove();

    }

    /**
     * Returns the SDK circle's id as the title.
     */
    @Override
    public String getTitle() {
        return circle.getId();
    }

    @Override
    public double getRadius() {
        return circle.getRadius();

    }

    @Override
    public void setRadius(double radius) {
        circle.setRadius(radius);

    }

    /**
     * Hands back the SDK circle, cast unchecked to the caller's type.
     */
    @Override
    public <T> T getOriginalObj() {
        return (T) circle;
    }

    /**
     * Compares only the wrapped SDK circles; the map reference plays no part.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        MeituanCircleImpl that = (MeituanCircleImpl) object;
        return circle.equals(that.circle);
    }

    @Override
    public int hashCode() {
        return circle.hashCode();
    }
}
