/*
 * Delivers one LogEvent per routing request to every listener registered on a single process-wide
 * dispatcher. Callers reach it through getInstance(). report() builds the event from the request
 * Intent and then calls each listener in turn on the caller's thread.
 */
package com.sankuai.meituan.router.event;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners how each routing request ended.
 */
public final class RouterEventDispatcher {

    public interface Listener {
        void onEvent(LogEvent event);
    }

    private static final RouterEventDispatcher INSTANCE = new RouterEventDispatcher();

    /**
     * This is a copy-on-write list, so report() iterates a snapshot. A listener may add or remove
     * listeners while an event is being delivered without breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private RouterEventDispatcher() {
    }

    public static RouterEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * @param result LogEvent.RESULT_SUCCESS or RESULT_FAIL
     */
    public void report(Intent request, int result, int errorCode, String reason) {
        // A null request still yields an event, only without an origin URI or target activity.
        LogEvent event = new LogEvent();
        if (request != null) {
            event.originUri = request.getDataString();
            if (request.getComponent() != null) {
                event.targetSrcActivity = request.getComponent().getClassName();
            }
        }
        event.routeResult = result;
        event.recordError(errorCode, reason);
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
