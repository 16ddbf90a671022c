/*
 * Turns one JSON command into ripple views kept in a SparseArray keyed by integer id and shared
 * with the caller. convertJsonToMap creates and starts one ripple per new id, uses default colors
 * for missing keys and reports success through the MapContext. A null object, a missing id, an id
 * already stored or an unparseable position returns with no callback. removeRippleViews reads an
 * "ids" array from the same JSON and tears down each listed view, while removeAllRippleView tears
 * down every stored view and empties the array.
 */
package com.meituan.msi.lib.map.view.model;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.MapJsonUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class MsiRippleViewConverter implements IMapElementConverter {


    private final MTMap mtMap;
    private final MapContext msiContext;
    /**
     * Passed in rather than created, so views stored here outlive this converter and are found by
     * later converters given the same array.
     */
    private final SparseArray<MsiRippleView> rippleViewSparseArray;
    private final JsonObject rippleObj;

    public MsiRippleViewConverter(MTMap mtMap, MapContext msiContext, JsonObject rippleViewJsonObject, SparseArray<MsiRippleView> rippleViewSparseArray) {
        this.mtMap = mtMap;
        this.msiContext = msiContext;
        this.rippleViewSparseArray = rippleViewSparseArray;
        this.rippleObj = rippleViewJsonObject;
    }

    @Override
    public void convertJsonToMap() {

        if (rippleObj == null) {
            return;
        }
        if(!rippleObj.has("id")){
            return;
        }
        int id = rippleObj.get("id").getAsInt();
        MsiRippleView msiRippleView = rippleViewSparseArray.get(id);
        // A duplicate id leaves the existing ripple as it is and sends no success callback.
        if (msiRippleView != null) {
            return;
        }
        LatLng position = MapJsonUtils.parseLatLng(rippleObj);
        if(position == null){
            return;
        }
        String iconPath = "";
        if(rippleObj.has("iconPath")){
            iconPath = rippleObj.get("iconPath").getAsString();
        }

        // Used unless the JSON gives its own color string; all three strings are parsed by
        // ColorUtils inside setColors.
        String outerFillColor = "#D2DAF9";
        if(rippleObj.has("outerFillColor")){
            outerFillColor = rippleObj.get("outerFillColor").getAsString();
        }
        String middleFillColor = "#0F385DFF";
        if(rippleObj.has("middleFillColor")){
            middleFillColor = rippleObj.get("middleFillColor").getAsString();
        }
        String insideFillColor = "#2E385DFF";
        if(rippleObj.has("insideFillColor")){
            insideFillColor = rippleObj.get("insideFillColor").getAsString();
        }

        MsiRippleView ripple_view = new MsiRippleView(mtMap);
        // Colors must be set before handleRipples, which copies them into the circle options.
        ripple_view.setColors(outerFillColor, middleFillColor, insideFillColor);
        ripple_view.handleRipples(position,iconPath, msiContext);
        // Stored at once, even while the icon is still loading, so a removal can stop the pending
        // load from adding anything.
        rippleViewSparseArray.put(id,ripple_view);

        // Success is reported when the ripple is created, not when its icon finishes loading.
        msiContext.onSuccess(null);
    }

    /**
     * The success callback goes to the MapContext passed here, not to the one given to the
     * constructor.
     */
    public void removeRippleViews(MapContext msiContext) {
        if(!rippleObj.has("ids")){
            return;
        }
        JsonArray idJsonArray = rippleObj.get("ids").getAsJsonArray();

        if (idJsonArray == null) {
            return;
        }
        for (int i = 0; i < idJsonArray.size(); i++) {
            int id = idJsonArray.get(i).getAsInt();
            MsiRippleView rippleView = rippleViewSparseArray.get(id);
            if (rippleView != null) {
                rippleView.removeRippleView();
            }
            // Removing an id that is not stored does nothing, so unknown ids are skipped quietly.
            rippleViewSparseArray.remove(id);
        }
        // Reported even if none of the ids matched a stored view.
        msiContext.onSuccess(null);
    }

    public void removeAllRippleView() {
        // The loop only reads the array; clearing happens after it, so the size and key indexes
        // stay valid throughout.
        int size = rippleViewSparseArray.size();
        for (int i = 0; i < size; i++) {
            int id = rippleViewSparseArray.keyAt(i);
            rippleViewSparseArray.get(id).removeRippleView();
        }
        rippleViewSparseArray.clear();
    }
}
