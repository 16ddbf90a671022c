/*
 * Adds, updates or removes one arc in the arc map it is given, keyed by the param's "id", and
 * tells the context either success or error 1201 with a reason. The operation has to be set
 * through option before convertJsonToMap runs; until then it is add.
 */
package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.MapJsonUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.HashMap;

/**
 * One arc of a page's script, by its "id": added (or replaced), updated, or removed, as the operation
 * says (the polyline converter's operations). Its ends are "start" and "end" places.
 */
public class MsiArcConverter implements IMapElementConverter {

    private final MapContext msiContext;
    private final JsonObject param;
    private final HashMap<Integer, MsiArc> arcs;
    private int operation = MsiPolylineConverter.OPERATION_ADD;

    public MsiArcConverter(MTMap mtMap, MapContext msiContext, JsonObject param, HashMap<Integer, MsiArc> arcs) {
        this.msiContext = msiContext;
        this.param = param;
        this.arcs = arcs;
    }

    public void option(int operation) {
        this.operation = operation;
    }

    @Override
    public void convertJsonToMap() {
        if (param == null || !param.has("id")) {
            msiContext.onError(1201, "no id");
            return;
        }
        int id = param.get("id").getAsInt();
        // Removal needs only the id; an id with no arc still reports success.
        if (operation == MsiPolylineConverter.OPERATION_REMOVE) {
            arcs.remove(id);
            msiContext.onSuccess(null);
            return;
        }
        LatLng start = param.has("start") ? MapJsonUtils.parseLatLng(param.getAsJsonObject("start")) : null;
        LatLng end = param.has("end") ? MapJsonUtils.parseLatLng(param.getAsJsonObject("end")) : null;
        if (start == null || end == null) {
            msiContext.onError(1201, "start or end is invalid");
            return;
        }
        // Update is refused for an unknown id, while add makes a new arc or replaces the one of
        // that id. This check comes after the ends, so bad ends are reported first.
        if (operation == MsiPolylineConverter.OPERATION_UPDATE && !arcs.containsKey(id)) {
            msiContext.onError(1201, "arc not found");
            return;
        }
        // The whole param is kept as the arc's params.
        arcs.put(id, new MsiArc(id, start, end, param));
        msiContext.onSuccess(null);
    }
}
