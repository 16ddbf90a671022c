/*
 * Turns each entry of "heatOverlays" into a heat overlay on the map and records it in the caller's
 * sparse array under its integer id. Points are parsed first, and unreadable ones are dropped. An
 * entry with no id or no usable point is skipped without an error. An overlay already kept under
 * the same id is removed from the map before the new one is added. Success is reported once at the
 * end, also when nothing was added.
 */
package com.meituan.msi.lib.map.view.model;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.MapJsonUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.WeightedLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The "heatOverlays" of a page's script, each under its "id" (one of the same id is replaced): "points"
 * (each with its "weight", 1 when none), "radius", "opacity".
 */
public class MsiHeatOverlayConverter implements IMapElementConverter {

    private final MTMap mtMap;
    private final MapContext msiContext;
    private final JsonObject param;
    private final SparseArray<MsiHeatOverlay> heatOverlays;

    public MsiHeatOverlayConverter(MTMap mtMap, MapContext msiContext, JsonObject param,
                                   SparseArray<MsiHeatOverlay> heatOverlays) {
        this.mtMap = mtMap;
        this.msiContext = msiContext;
        this.param = param;
        this.heatOverlays = heatOverlays;
    }

    @Override
    public void convertJsonToMap() {
        // With no "heatOverlays" this is an empty array, so the call still ends in success.
        JsonArray array = param.has("heatOverlays") ? param.get("heatOverlays").getAsJsonArray() : new JsonArray();
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            List<WeightedLatLng> data = new ArrayList<>();
            JsonArray points = object.has("points") ? object.get("points").getAsJsonArray() : new JsonArray();
            for (int p = 0; p < points.size(); p++) {
                JsonObject point = points.get(p).getAsJsonObject();
                LatLng latLng = MapJsonUtils.parseLatLng(point);
                if (latLng != null) {
                    // A point without "weight" counts with weight 1.
                    data.add(new WeightedLatLng(latLng, point.has("weight") ? point.get("weight").getAsDouble() : 1));
                }
            }
            // Points are parsed before this check, so an entry with id 7 but only unreadable
            // points is skipped and leaves any overlay 7 already on the map.
            if (!object.has("id") || data.isEmpty()) {
                continue;
            }
            HeatOverlayOptions options = new HeatOverlayOptions();
            options.setData(data);
            if (object.has("radius")) {
                options.setRadius(object.get("radius").getAsInt());
            }
            if (object.has("opacity")) {
                options.setAlpha(object.get("opacity").getAsFloat());
            }
            int id = object.get("id").getAsInt();
            MsiHeatOverlay old = heatOverlays.get(id);
            // Removing the old overlay first keeps one drawn overlay per id.
            if (old != null && old.getHeatOverlay() != null) {
                old.getHeatOverlay().remove();
            }
            heatOverlays.put(id, new MsiHeatOverlay(mtMap.addHeatOverlay(options)));
        }
        msiContext.onSuccess(null);
    }
}
