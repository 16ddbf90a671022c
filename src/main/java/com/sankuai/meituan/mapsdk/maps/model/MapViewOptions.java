package com.sankuai.meituan.mapsdk.maps.model;

/**
 * Options a map view is made with: the traffic style it shows.
 */
public class MapViewOptions {
    private TrafficStyle trafficStyle;

    public TrafficStyle getTrafficStyle() {
        return trafficStyle;
    }

    public void setTrafficStyle(TrafficStyle trafficStyle) {
        this.trafficStyle = trafficStyle;
    }
}
