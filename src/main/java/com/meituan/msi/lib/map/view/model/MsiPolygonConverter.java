/*
 * Builds each entry of "polygons" into a map polygon and records it, with its JSON, in the
 * caller's sparse array under its integer id. Points go into the options as they are read, and
 * only readable ones are counted. An entry with no id or fewer than three such points is skipped
 * without an error. Style fields are optional and applied only when present. An older polygon of
 * the same id is taken off the map before the new one is added. Success is reported once after the
 * loop, even when nothing was drawn.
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
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;

/**
 * The "polygons" of a page's script, each under its "id" (one of the same id is replaced): "points",
 * "strokeWidth" (dp), "strokeColor", "fillColor", "zIndex". At least three points make one.
 */
public class MsiPolygonConverter implements IMapElementConverter {

    private final MTMap mtMap;
    private final MapContext msiContext;
    private final JsonObject param;
    private final SparseArray<MsiPolygon> polygons;

    public MsiPolygonConverter(MTMap mtMap, MapContext msiContext, JsonObject param, SparseArray<MsiPolygon> polygons) {
        this.mtMap = mtMap;
        this.msiContext = msiContext;
        this.param = param;
        this.polygons = polygons;
    }

    @Override
    public void convertJsonToMap() {
        JsonArray array = param.has("polygons") ? param.get("polygons").getAsJsonArray() : new JsonArray();
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            PolygonOptions options = new PolygonOptions();
            // Counts readable points only. Five points with two unreadable give 3, which is still
            // enough.
            int count = 0;
            JsonArray points = object.has("points") ? object.get("points").getAsJsonArray() : new JsonArray();
            for (int p = 0; p < points.size(); p++) {
                LatLng point = MapJsonUtils.parseLatLng(points.get(p).getAsJsonObject());
                if (point != null) {
                    options.addPoint(point);
                    count++;
                }
            }
            if (!object.has("id") || count < 3) {
                continue;
            }
            if (object.has("strokeWidth")) {
                // Width is given in dp and converted to pixels here.
                options.setStrokeWidth(DisplayUtils.dpToPxFloat(object.get("strokeWidth").getAsFloat()));
            }
            if (object.has("strokeColor")) {
                options.setStrokeColor(ColorUtils.parseColor(object.get("strokeColor").getAsString(), "strokeColor"));
            }
            if (object.has("fillColor")) {
                options.setFillColor(ColorUtils.parseColor(object.get("fillColor").getAsString(), "fillColor"));
            }
            if (object.has("zIndex")) {
                options.setZIndex(object.get("zIndex").getAsFloat());
            }
            int id = object.get("id").getAsInt();
            // The old entry may be absent or hold no polygon; either way the new one is added and
            // stored.
            MsiPolygon old = polygons.get(id);
            if (old != null && old.getPolygon() != null) {
                old.getPolygon().remove();
            }
            Polygon polygon = mtMap.addPolygon(options);
            polygons.put(id, new MsiPolygon(polygon, object));
        }
        msiContext.onSuccess(null);
    }
}
