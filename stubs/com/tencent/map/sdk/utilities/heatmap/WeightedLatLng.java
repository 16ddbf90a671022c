/*
 * Stand-in for the Tencent map SDK's heat map utility (WeightedLatLng): a point of a heat map with its weight.
 */
package com.tencent.map.sdk.utilities.heatmap;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class WeightedLatLng {

    final LatLng point;
    final double intensity;

    public WeightedLatLng(LatLng point, double intensity) {
        this.point = point;
        this.intensity = intensity;
    }
}
