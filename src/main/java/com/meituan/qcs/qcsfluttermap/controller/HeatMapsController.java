/*
 * Keeps the map's heat overlays in line with batched requests from Flutter. handleCall splits the
 * options argument into add, update and remove lists and runs them in that order, so an item added
 * and removed in one call ends up absent. An add parses options and a Flutter ID, skips IDs
 * already present, and records the new overlay in both lookup maps. An update is a remove by ID
 * followed by a fresh add, and a remove takes the Flutter ID string itself.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import android.text.TextUtils;

import com.meituan.qcs.android.map.interfaces.HeatOverlay;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.HeatOverlayOptions;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;
import com.meituan.qcs.qcsfluttermap.Logger;
import com.meituan.qcs.qcsfluttermap.base.BaseOverlayController;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

/**
 * 热力图 overlay控制器
 */
public class HeatMapsController extends BaseOverlaysController<HeatOverlay> {

    public HeatMapsController(QcsMap params) {
        super(params);
    }

    @Override
    protected void addOverlay(Object objAdd) {
        if (map == null) {
            Logger.logDebug("[HeatMapsController] add -> mQcsMap is null");
            return;
        }

        if (objAdd == null) {
            Logger.logDebug("[HeatMapsController] add -> objAdd is null");
            return;
        }

        Logger.logDebug("[HeatMapsController] add > objAdd: " + objAdd);

        // parseHeatOverlay fills the options in place and returns the Flutter ID; a parse
        // exception or an empty ID drops the item.
        HeatOverlayOptions heatOverlayOptions = new HeatOverlayOptions();

        String flutterIdFromFlutter = null;
        try {
            flutterIdFromFlutter = ConvertUtils.parseHeatOverlay(objAdd, heatOverlayOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(flutterIdFromFlutter)) {
            return;
        }

        // An existing ID is ignored rather than replaced, which is why updateOverlay removes
        // first.
        if (overlayControllers.containsKey(flutterIdFromFlutter)) {
            Logger.logDebug("[HeatMapsController] add > mMapFlutterIdAndController.containsKey() : " + flutterIdFromFlutter);
            return;
        }

        HeatOverlay heatOverlay = map.addHeatOverlay(heatOverlayOptions);
        if (heatOverlay != null) {
            HeatMapController heatMapController = new HeatMapController(heatOverlay);
            overlayControllers.put(flutterIdFromFlutter, heatMapController);
            // The reverse key is the new overlay's title, the same value the controller's getId
            // later returns. A null overlay from the SDK leaves both maps untouched.
            flutterIds.put(heatOverlay.getTitle(), flutterIdFromFlutter);
        }
    }

    @Override
    protected void updateOverlay(Object objUpdate) {
        if (map == null) {
            Logger.logDebug("[HeatMapsController] update -> mQcsMap is null");
            return;
        }

        if (objUpdate == null) {
            Logger.logDebug("[HeatMapsController] update -> objUpdate is null");
            return;
        }

        Logger.logDebug("[HeatMapsController] update > objUpdate: " + objUpdate);

        HeatOverlayOptions heatOverlayOptions = new HeatOverlayOptions();

        String flutterIdFromFlutter = null;
        try {
            // Parsed here only to get the ID; addOverlay parses objUpdate again.
            flutterIdFromFlutter = ConvertUtils.parseHeatOverlay(objUpdate, heatOverlayOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(flutterIdFromFlutter)) {
            return;
        }

        // The ID string works here because removeOverlay expects the Flutter ID itself; an unknown
        // ID makes the removal a no-op, so the update acts as a plain add.
        removeOverlay(flutterIdFromFlutter);
        addOverlay(objUpdate);
    }

    @Override
    protected void removeOverlay(Object objRemove) {
        if (map == null) {
            Logger.logDebug("[HeatMapsController] remove -> mQcsMap is null");
            return;
        }

        if (objRemove == null) {
            Logger.logDebug("[HeatMapsController] remove -> objRemove is null");
            return;
        }

        Logger.logDebug("[HeatMapsController] remove > objRemove: " + objRemove);

        String id = null;

        try {
            // A non-String argument throws ClassCastException, which is caught, leaving id null so
            // the item is skipped.
            id = (String) objRemove;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(id)) {
            Logger.logDebug("[HeatMapsController] remove -> id is null");
            return;
        }

        // Removed from the forward map first, then the reverse entry under the same title that
        // addOverlay stored.
        BaseOverlayController<HeatOverlay> controller = overlayControllers.remove(id);
        if (controller != null) {
            controller.remove();
            flutterIds.remove(controller.getId());
        }
    }

    @Override
    public void handleCall(MethodCall call) {
        Logger.logDebug("[HeatMapsController] call");

        Object tObj = call.argument("options");

        // For example, lists [[a],[b],["c"]] add a, re-create b and remove the overlay with ID c.
        // A null params skips everything; a null inner list skips only its stage.
        List<Object>[] params = ConvertUtils.toHeatMapLists(tObj);
        if (params != null) {

            //params 数组元素依次 add、update、remove
            addOverlays(params[0]);//add
            updateOverlays(params[1]);//update
            removeOverlays(params[2]);//remove
        }
    }
}
