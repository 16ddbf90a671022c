/*
 * Stand-in for the Tencent map SDK (HeatDataNode): one weighted point of a heat map.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public final class HeatDataNode {

    private final LatLng point;
    private final double value;

    public HeatDataNode(LatLng point, double value) {
        this.point = point;
        this.value = value;
    }

}
