/*
 * Holds options used when a map view is built; it has only a traffic style, which stays null until
 * setTrafficStyle is called.
 */
package com.meituan.qcs.android.map;

import com.meituan.qcs.android.map.model.TrafficStyle;

/**
 * 初始化mapView的一些配置
 */
public class MeituanMapViewOptions {
    private TrafficStyle trafficStyle;

    public TrafficStyle getTrafficStyle() {
        return trafficStyle;
    }

    /**
     * 初始化地图时设置路况信息
     */
    public void setTrafficStyle(TrafficStyle trafficStyle) {
        this.trafficStyle = trafficStyle;
    }
}
