package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonObject;
import com.sankuai.meituan.mapsdk.maps.model.Circle;

/**
 * A circle of a page's script: its map circle and the JSON it was made from.
 */
public class MsiCircle {

    private final Circle circle;
    private final JsonObject params;

    public MsiCircle(Circle circle, JsonObject params) {
        this.circle = circle;
        this.params = params;
    }

    public Circle getCircle() {
        return circle;
    }

    public JsonObject getParams() {
        return params;
    }
}
