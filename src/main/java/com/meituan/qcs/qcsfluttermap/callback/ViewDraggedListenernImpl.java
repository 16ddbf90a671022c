/*
 * Forwards map drag events from MapViewWatcher to Flutter as a map#onMapMovedByUser channel call.
 * Its isMovedEnd flag is true when the drag ends and false on each move.
 */
package com.meituan.qcs.qcsfluttermap.callback;

import com.meituan.qcs.qcsfluttermap.Logger;
import com.meituan.qcs.qcsfluttermap.MapViewWatcher;
import com.meituan.qcs.qcsfluttermap.MethodChannelProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK接口：地图拖动回调实现
 */
public class ViewDraggedListenernImpl implements MapViewWatcher.IViewDraggedListener {

    private MethodChannelProxy channel;

    public ViewDraggedListenernImpl(MethodChannelProxy channel) {
        this.channel = channel;
    }

    /**
     * 发送消息
     */
    private void notifyMapMoved(boolean isMovedEnd) {
        // One-entry map; the Flutter side can tell an end from a move only by this flag.
        Map arguments = new HashMap<>(1);
        arguments.put("isMovedEnd", isMovedEnd);

        channel.invokeMethod("map#onMapMovedByUser", arguments);
    }

    @Override
    public void onDragEnd() {
        Logger.logDebug("[ViewDraggedListenernImpl] unlock");

        notifyMapMoved(true);
    }

    /**
     * Fires on each move, so Flutter may get many false events before the single true one from
     * onDragEnd.
     */
    @Override
    public void onDragMove() {
        Logger.logDebug("[ViewDraggedListenernImpl] countDown");

        notifyMapMoved(false);
    }

    public void clear() {
        Logger.logDebug("[ViewDraggedListenernImpl] clear");
    }
}
