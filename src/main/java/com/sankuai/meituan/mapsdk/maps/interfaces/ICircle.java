/*
 * Declares what a circle drawn on the map offers. This covers center, radius, fill, stroke, z
 * index and visibility, each with a setter and a getter, plus a hit test for a point and removal.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public interface ICircle extends IMapElement {

    void remove();

    void setRadius(double radius);

    void setZIndex(float zIndex);

    void setFillColor(int fillColor);

    void setCenter(@NonNull LatLng latlng);

    void setVisible(boolean visible);

    String getId();

    void setStrokeWidth(float strokeWidth);

    void setStrokeColor(int strokeColor);

    /**
     * Tells whether the given point falls within the circle.
     */
    boolean contains(@NonNull LatLng latlng);

    LatLng getCenter();

    double getRadius();

    float getZIndex();

    int getFillColor();

    int getStrokeColor();

    float getStrokeWidth();

    boolean isVisible();

}
