package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonObject;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * An arc of a page's script from one place to another: its id, ends and the JSON it was made from
 * ("angle", "color", "width"). This map SDK has no arc layer, so it is kept, not drawn.
 */
public class MsiArc {

    private final int id;
    private final LatLng start;
    private final LatLng end;
    private final JsonObject params;

    public MsiArc(int id, LatLng start, LatLng end, JsonObject params) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.params = params;
    }

    public int getId() {
        return id;
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getEnd() {
        return end;
    }

    public JsonObject getParams() {
        return params;
    }
}
