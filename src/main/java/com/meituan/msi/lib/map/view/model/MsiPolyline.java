package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonObject;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;

import java.util.List;

/**
 * A line of a page's script: its id, its points, the JSON it was made from, and its map line (none for a
 * line that is only a path, as moveAlong's).
 */
public class MsiPolyline {

    private final int id;
    private final Polyline polyline;
    private final JsonObject params;
    private final List<LatLng> points;

    public MsiPolyline(int id, Polyline polyline, JsonObject params, List<LatLng> points) {
        this.id = id;
        this.polyline = polyline;
        this.params = params;
        this.points = points;
    }

    public int getId() {
        return id;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public JsonObject getParams() {
        return params;
    }

    public List<LatLng> getPointsList() {
        return points;
    }

    public void remove() {
        if (polyline != null) {
            polyline.remove();
        }
    }
}
