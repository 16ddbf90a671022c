/*
 * Pairs a drawn map Polyline with a loose data object that callers cast back when the line is
 * tapped.
 */
package com.sankuai.meituan.pai.map;

import com.sankuai.meituan.mapsdk.maps.model.Polyline;

public class MyPolyline {
    public Object data;
    public Polyline polyline;

    public MyPolyline(Object data, Polyline polyline) {
        this.data = data;
        this.polyline = polyline;
    }
}
