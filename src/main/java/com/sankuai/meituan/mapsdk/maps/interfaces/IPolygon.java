/*
 * Declares a filled polygon on the map: its list of points, fill and stroke style, z index,
 * visibility, a hit test for a point, and removal.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public interface IPolygon extends IMapElement {

    void remove();

    /**
     * Tells whether the given point lies inside the polygon.
     */
    boolean contains(@NonNull LatLng latlng);

    void setPoints(@NonNull List<LatLng> latlngs);

    void setVisible(boolean visible);

    void setStrokeWidth(float strokeWidth);

    void setFillColor(int fillColor);

    String getId();

    void setZIndex(float zIndex);

    void setStrokeColor(int strokeColor);

    List<LatLng> getPoints();

    float getZIndex();

    int getFillColor();

    int getStrokeColor();

    float getStrokeWidth();

    boolean isVisible();
}
