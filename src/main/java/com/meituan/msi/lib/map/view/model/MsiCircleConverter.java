/*
 * Draws each entry of the param's "circles" array on the map and stores it in the shared sparse
 * array under its id. An entry with the id of a stored circle takes its place, and the old circle
 * is taken off the map first. Circles not named in the call stay as they are, and success is
 * reported once, at the end.
 */
package com.meituan.msi.lib.map.view.model;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.ColorUtils;
import com.meituan.msi.lib.map.utils.MapJsonUtils;
import com.meituan.msi.util.DisplayUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * The "circles" of a page's script, each under its "id" (one of the same id is replaced): centre,
 * "radius" (m), "color" (its stroke), "fillColor", "strokeWidth" (dp), "zIndex".
 */
public class MsiCircleConverter implements IMapElementConverter {

    private final MTMap mtMap;
    private final MapContext msiContext;
    private final JsonObject param;
    private final SparseArray<MsiCircle> circles;

    public MsiCircleConverter(MTMap mtMap, MapContext msiContext, JsonObject param, SparseArray<MsiCircle> circles) {
        this.mtMap = mtMap;
        this.msiContext = msiContext;
        this.param = param;
        this.circles = circles;
    }

    @Override
    public void convertJsonToMap() {
        // A param without "circles" draws nothing and still reports success.
        JsonArray array = param.has("circles") ? param.get("circles").getAsJsonArray() : new JsonArray();
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            // The centre is read from the entry's own fields.
            LatLng center = MapJsonUtils.parseLatLng(object);
            // An entry lacking an id, a readable centre or a radius is skipped without an error,
            // and the rest of the array still goes on.
            if (!object.has("id") || center == null || !object.has("radius")) {
                continue;
            }
            CircleOptions options = new CircleOptions().setCenter(center).setRadius(object.get("radius").getAsDouble());
            if (object.has("color")) {
                options.setStrokeColor(ColorUtils.parseColor(object.get("color").getAsString(), "color"));
            }
            if (object.has("fillColor")) {
                options.setFillColor(ColorUtils.parseColor(object.get("fillColor").getAsString(), "fillColor"));
            }
            if (object.has("strokeWidth")) {
                // The stroke width, given in dp, is turned into pixels; the radius stays in
                // metres.
                options.setStrokeWidth(DisplayUtils.dpToPxFloat(object.get("strokeWidth").getAsFloat()));
            }
            if (object.has("zIndex")) {
                options.setZIndex(object.get("zIndex").getAsFloat());
            }
            int id = object.get("id").getAsInt();
            MsiCircle old = circles.get(id);
            if (old != null && old.getCircle() != null) {
                old.getCircle().remove();
            }
            // The entry's own JSON is kept with the new circle, not the whole param.
            circles.put(id, new MsiCircle(mtMap.addCircle(options), object));
        }
        msiContext.onSuccess(null);
    }
}
