/*
 * Keeps one pending result listener per request code. waitForResult registers a listener and
 * replaces any earlier one for that code. signalResult removes the listener and calls it at most
 * once, and codes with no listener are ignored.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

class PageResultManager {
    private final Map<Integer, ContainerManager.OnResultListener> mHandlerCache;

    public PageResultManager() {
        this.mHandlerCache = new HashMap<>();
    }

    public void waitForResult(final int requestCode, final ContainerManager.OnResultListener listener) {
        this.mHandlerCache.put(requestCode, listener);
    }

    public void signalResult(final int requestCode, final int resultCode, @Nullable final Object data) {
        final ContainerManager.OnResultListener handler = this.mHandlerCache.remove(requestCode);
        if (handler != null) {
            handler.onResult(resultCode, data);
        }
    }
}
