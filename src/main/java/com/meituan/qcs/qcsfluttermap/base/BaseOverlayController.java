/*
 * Wraps one map overlay so callers can remove it and read its ID; both return early while no
 * overlay is set.
 */
package com.meituan.qcs.qcsfluttermap.base;

import com.meituan.qcs.android.map.interfaces.Overlay;

/**
 * overlay控制器基类
 *
 * @param <T> 持有的实例类型
 */
public class BaseOverlayController<T extends Overlay> {
    public T overlay;

    /**
     * 移除
     */
    public void remove() {
        if (overlay != null) {
            overlay.remove();
        }
    }

    /**
     * 获取ID
     */
    public String getId() {
        if (overlay != null) {
            // The title doubles as the ID, matching the key that flutterIds is filled with.
            return overlay.getTitle();
        }
        return null;
    }
}
