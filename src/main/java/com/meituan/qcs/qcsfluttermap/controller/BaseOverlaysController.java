/*
 * Manages a set of map overlays keyed by Flutter-side ID, running batches of add, update and
 * remove requests through per-item hooks that subclasses implement. Two maps are kept in step:
 * overlayControllers goes from Flutter ID to the overlay's controller, and flutterIds goes from
 * the SDK-side ID (the overlay title) back to the Flutter ID. With the second map, getFlutterId
 * can answer for an overlay the SDK reports.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.Overlay;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.qcsfluttermap.base.BaseOverlayController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * overlay控制器基类
 *
 * @param <T> 持有的实例类型
 */
public abstract class BaseOverlaysController<T extends Overlay> extends BaseMapMethodCallController {

    /**
     * Same QcsMap as target, kept under a second name; the batch methods and getFlutterId do
     * nothing while it is null.
     */
    protected QcsMap map;
    //key->flutter side的ID value->BaseOverlayController
    protected Map<String, BaseOverlayController<T>> overlayControllers = new HashMap<>();
    //key->SDK side的ID value->flutter side的ID
    protected Map<String, String> flutterIds = new HashMap<>();

    public BaseOverlaysController(QcsMap qcsMap) {
        super(qcsMap);

        this.map = qcsMap;
    }

    /**
     * 添加overlay
     */
    protected abstract void addOverlay(Object objAdd);

    /**
     * 更新ooverlay
     */
    protected abstract void updateOverlay(Object objUpdate);

    /**
     * 移除overlay
     */
    protected abstract void removeOverlay(Object objRemove);

    /**
     * 添加OverlayParam集合
     */
    public void addOverlays(List<Object> objAdds) {
        if (map == null) {
            return;
        }

        if (objAdds == null) {
            return;
        }

        // Items run in list order; a null map or a null list skips the whole batch without error.
        for (Object objAdd : objAdds) {
            addOverlay(objAdd);
        }
    }

    /**
     * 更新OverlayParam集合
     */
    public void updateOverlays(List<Object> objUpdates) {
        if (map == null) {
            return;
        }

        if (objUpdates == null) {
            return;
        }

        for (Object objUpdate : objUpdates) {
            updateOverlay(objUpdate);
        }
    }

    /**
     * 移除OverlayParam集合
     */
    public void removeOverlays(List<Object> objRemoves) {
        if (map == null) {
            return;
        }

        if (objRemoves == null) {
            return;
        }

        for (Object objRemove : objRemoves) {
            removeOverlay(objRemove);
        }
    }

    /**
     * 获取overlay的flutter ID
     */
    public String getFlutterId(T t) {
        if (map == null || t == null) {
            return null;
        }

        // The title is the SDK-side key, so an overlay never registered by a subclass add gives
        // null.
        String sdkId = t.getTitle();

        return flutterIds.get(sdkId);
    }
}
