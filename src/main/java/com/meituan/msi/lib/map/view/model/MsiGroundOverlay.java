package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonObject;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

/**
 * A picture of a page's script laid on the map between bounds: its id, bounds and the JSON it was made
 * from ("src", "opacity", "zIndex"). This map SDK has no ground overlay layer, so it is kept, not drawn.
 */
public class MsiGroundOverlay {

    private final String id;
    private final LatLngBounds bounds;
    private final JsonObject params;

    public MsiGroundOverlay(String id, LatLngBounds bounds, JsonObject params) {
        this.id = id;
        this.bounds = bounds;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public JsonObject getParams() {
        return params;
    }
}
