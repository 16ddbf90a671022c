package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A heat map point and its intensity.
 */
public class WeightedLatLng {

    public final LatLng point;
    public final double intensity;

    public WeightedLatLng(LatLng point, double intensity) {
        this.point = point;
        this.intensity = intensity;
    }
}
