package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

/**
 * Engine-side polyline contract.
 */
public interface IPolyline extends IMapElement {
    /**
     * Lets the line be erased from its start up to a point, as a route that is driven along.
     */
    void setEraseable(boolean eraseable);



    void remove();

    void setPoints(@NonNull List<LatLng> points);

    void setVisible(boolean visible);

    void setWidth(float width);

    void setColor(int color);

    /**
     * Changes one vertex, addressed by its index in the point list.
     */
    void setPoint(int index, LatLng point);

    /**
     * Colors and indices are passed as two parallel arrays.
     */
    void setColors(int[] colors, int[] indices);

    String getId(); // 获取id

    void setGeodesic(boolean isGeodesic); // 是否画大地线

    void setZIndex(float zIndex); // 设置索引

    List<LatLng> getPoints();

    boolean isGeodesic();

    float getZIndex();

    int getColor(); //获得线段颜色

    float getWidth(); //获得线段宽度

    boolean isVisible();
}
