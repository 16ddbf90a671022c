package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds;

/**
 * Corners of the visible map. Near corners are the bottom edge and far corners the top edge.
 * getLatLngBounds gives the same area as a latitude and longitude range.
 */
public interface VisibleRegion extends OriginalObj {
    /**
     * 获取地图的左下角的地理坐标
     *
     * @return 地图的左下角的地理坐标
     */
    LatLng getNearLeft();

    /**
     * 获得地图的右下角的地理坐标
     *
     * @return 地图的右下角的地理坐标
     */
    LatLng getNearRight();

    /**
     * 获取地图的左上角的地理坐标
     *
     * @return 地图的左上角的地理坐标
     */
    LatLng getFarLeft();

    /**
     * 获取地图的右上角的地理坐标
     *
     * @return 地图的右上角的地理坐标
     */
    LatLng getFarRight();

    /**
     * 获取可视区域的经纬度范围
     *
     * @return 可视区域的经纬度范围
     */
    LatLngBounds getLatLngBounds();
}
