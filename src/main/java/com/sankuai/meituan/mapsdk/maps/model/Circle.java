/*
 * Wraps an ICircle supplied by the backend and passes every call through unchanged. A Circle
 * therefore keeps no state of its own beyond that reference. getMapElement exposes the same object
 * as an IMapElement, which works because ICircle extends that interface.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.interfaces.ICircle;

public class Circle {
    /**
     * Set once in the constructor and never reassigned; every method dereferences it, so it has to
     * be non-null.
     */
    private ICircle circle;

    public Circle(@NonNull ICircle circle) {
        this.circle = circle;
    }

    public void remove() {
        circle.remove();
    }

    public void setRadius(double radius) {
        circle.setRadius(radius);
    }

    public void setZIndex(float zIndex) {
        circle.setZIndex(zIndex);
    }

    public void setFillColor(int fillColor) {
        circle.setFillColor(fillColor);
    }

    public void setCenter(@NonNull LatLng latlng) {
        circle.setCenter(latlng);
    }

    public void setVisible(boolean visible) {
        circle.setVisible(visible);
    }

    public String getId() {
        return circle.getId();
    }

    public void setStrokeWidth(float strokeWidth) {
        circle.setStrokeWidth(strokeWidth);
    }

    public void setStrokeColor(int strokeColor) {
        circle.setStrokeColor(strokeColor);
    }

    /**
     * The hit test is done entirely by the backend; this wrapper adds nothing to it.
     */
    public boolean contains(@NonNull LatLng latlng) {
        return circle.contains(latlng);
    }

    public LatLng getCenter() {
        return circle.getCenter();
    }

    public double getRadius() {
        return circle.getRadius();
    }

    public float getZIndex() {
        return circle.getZIndex();
    }

    public int getFillColor() {
        return circle.getFillColor();
    }

    public int getStrokeColor() {
        return circle.getStrokeColor();
    }

    public float getStrokeWidth() {
        return circle.getStrokeWidth();
    }

    public boolean isVisible() {
        return circle.isVisible();
    }

    /**
     * Returns the wrapped object itself, not a new one, so calls on the result reach the same
     * circle.
     */
    public IMapElement getMapElement() {
        return circle;
    }
}
