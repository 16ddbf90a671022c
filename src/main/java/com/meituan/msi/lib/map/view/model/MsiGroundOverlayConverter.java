/*
 * Records a page script's ground overlays in a map passed in by the caller, keyed by id. The
 * operation is add unless option is called, and it picks the path. Remove drops the id and reports
 * success even when nothing was kept. Add and update need valid bounds, and update also needs the
 * id to be kept already. Each failure reports code 1201 and stops, and each success reports once
 * with no data.
 */
package com.meituan.msi.lib.map.view.model;

import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.MapJsonUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

import java.util.HashMap;

/**
 * One ground overlay of a page's script, by its "id": added (or replaced), updated, or removed, as the
 * operation says (the polyline converter's operations). Its bounds are "bounds" {northeast, southwest}.
 */
public class MsiGroundOverlayConverter implements IMapElementConverter {

    private final MapContext msiContext;
    private final JsonObject param;
    private final HashMap<String, MsiGroundOverlay> groundOverlays;
    private int operation = MsiPolylineConverter.OPERATION_ADD;

    public MsiGroundOverlayConverter(MTMap mtMap, MapContext msiContext, JsonObject param,
                                     HashMap<String, MsiGroundOverlay> groundOverlays) {
        this.msiContext = msiContext;
        this.param = param;
        this.groundOverlays = groundOverlays;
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
        // The id is read as a string, so a numeric 3 and the text "3" name the same overlay.
        String id = param.get("id").getAsString();
        if (operation == MsiPolylineConverter.OPERATION_REMOVE) {
            groundOverlays.remove(id);
            msiContext.onSuccess(null);
            return;
        }
        // A missing "bounds", and one parseBounds returns null for, fail the same way.
        LatLngBounds bounds = param.has("bounds") ? MapJsonUtils.parseBounds(param.getAsJsonObject("bounds")) : null;
        if (bounds == null) {
            msiContext.onError(1201, "bounds is invalid");
            return;
        }
        if (operation == MsiPolylineConverter.OPERATION_UPDATE && !groundOverlays.containsKey(id)) {
            msiContext.onError(1201, "groundOverlay not found");
            return;
        }
        // The whole request JSON is kept, so later reads of "src", "opacity" or "zIndex" come from
        // it.
        groundOverlays.put(id, new MsiGroundOverlay(id, bounds, param));
        msiContext.onSuccess(null);
    }
}
