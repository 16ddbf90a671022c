package com.meituan.msi.lib.map.view.map;

import com.google.gson.JsonObject;

/**
 * Where a map view's events go: to the page's script, by the event's name.
 */
public interface OnEventListener {
    void notifyServiceSubscribeUIEventHandler(String event, JsonObject data);
}
