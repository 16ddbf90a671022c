package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonObject;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;

/**
 * A polygon of a page's script: its map polygon and the JSON it was made from.
 */
public class MsiPolygon {

    private final Polygon polygon;
    private final JsonObject params;

    public MsiPolygon(Polygon polygon, JsonObject params) {
        this.polygon = polygon;
        this.params = params;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public JsonObject getParams() {
        return params;
    }
}
