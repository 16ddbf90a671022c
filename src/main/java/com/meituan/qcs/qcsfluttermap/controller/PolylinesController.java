/*
 * Keeps the map's polylines in step with lists from Flutter. handleCall splits the "options"
 * argument into add, update and remove lists and runs them in that order. Each added polyline's
 * controller is stored in overlayControllers by Flutter id, with its title mapped to that id in
 * flutterIds. An update does not change a line in place: it removes the line with that id and adds
 * a new one from the same data, so an update for an unknown id simply adds it.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import android.text.TextUtils;

import com.meituan.qcs.android.map.interfaces.Polyline;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.PolylineOptions;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;
import com.meituan.qcs.qcsfluttermap.Logger;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

/**
 * 线管理类
 */
public class PolylinesController extends BaseOverlaysController<Polyline> {

    public PolylinesController(QcsMap mapProxy) {
        super(mapProxy);
    }

    /**
     * 添加线
     *
     * @param objAdd 待添加的线
     */
    @Override
    protected void addOverlay(Object objAdd) {
        if (null == map) {
            Logger.logDebug("[PolylinesController] add -> mQcsMap is null");
            return;
        }

        if (null == objAdd) {
            Logger.logDebug("[PolylinesController] add -> objAdd is null");
            return;
        }

        Logger.logDebug("[PolylinesController] add > objAdd: " + objAdd);
        PolylineOptions polylineOptions = new PolylineOptions();
        String id = null;
        try {
            id = ConvertUtils.parsePolyline(objAdd, polylineOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A parse failure, or data without an id, leaves id empty and the item is skipped.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Adding a known id again is ignored; changing a line goes through updateOverlay, which
        // removes it first.
        if (overlayControllers.containsKey(id)) {
            Logger.logDebug("[PolylinesController] add > mMapFlutterIdAndController.containsKey() : " + id);
            return;
        }

        // If addPolyline returns null nothing is stored, and the id stays free.
        Polyline polyline = map.addPolyline(polylineOptions);
        if (null != polyline) {
            PolylineController polylineController = new PolylineController(polyline);
            overlayControllers.put(id, polylineController);
            // The title is stored against the Flutter id so the line can be traced back from the
            // map object; a repeated title overwrites the earlier entry.
            flutterIds.put(polyline.getTitle(), id);
        }
    }

    /**
     * 更新线
     *
     * @param objUpdate 待更新的线
     */
    @Override
    protected void updateOverlay(Object objUpdate) {
        if (null == map) {
            Logger.logDebug("[PolylinesController] update -> mQcsMap is null");
            return;
        }

        if (null == objUpdate) {
            Logger.logDebug("[PolylinesController] update -> objUpdate is null");
            return;
        }

        Logger.logDebug("[PolylinesController] update > objUpdate: " + objUpdate);
        PolylineOptions polylineOptions = new PolylineOptions();
        String id = null;
        try {
            id = ConvertUtils.parsePolyline(objUpdate, polylineOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The parse here only yields the id; addOverlay below parses the same object again to
        // build the new line.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // The old line is removed before the re-add, otherwise the duplicate-id check in
        // addOverlay would reject it. If the re-add fails, the line stays removed.
        removeOverlay(id);
        addOverlay(objUpdate);
    }

    /**
     * 移除线
     *
     * @param objRemove 待移除的线
     */
    @Override
    protected void removeOverlay(Object objRemove) {
        if (null == map) {
            Logger.logDebug("[PolylinesController] remove -> mQcsMap is null");
            return;
        }

        if (null == objRemove) {
            Logger.logDebug("[PolylinesController] remove -> objRemove is null");
            return;
        }

        Logger.logDebug("[PolylinesController] remove > objUpdate: " + objRemove);
        String id = null;
        try {
            // Remove items are id strings; any other type throws ClassCastException, which is
            // caught, and the item is ignored.
            id = (String) objRemove;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            Logger.logDebug("[PolylinesController] remove -> id is null");
            return;
        }

        // The controller is taken out of the map before its polyline is removed, and then its
        // flutterIds entry under getId() is dropped; an unknown id does nothing.
        PolylineController polylineController = (PolylineController) overlayControllers.remove(id);
        if (null != polylineController) {
            polylineController.remove();
            flutterIds.remove(polylineController.getId());
        }
    }

    // 调用注册事件
    @Override
    public void handleCall(MethodCall methodCall) {
        Logger.logDebug("[PolylinesController] call");

        // Index 0 holds adds, 1 updates and 2 removes; a null result means the argument could not
        // be split, and the call does nothing.
        List<Object>[] objects = ConvertUtils.toPolylineLists(methodCall.argument("options"));
        if (null == objects) {
            return;
        }

        // 添加
        addOverlays(objects[0]);

        // 更新
        updateOverlays(objects[1]);

        // 删除
        removeOverlays(objects[2]);
    }

}
