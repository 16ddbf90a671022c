/*
 * Lazily created singleton that builds one handler per event type on first use. It routes each
 * collected Event to the handler whose getEventType matches, running that handler on the caller's
 * thread.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datacollectors;

import com.sankuai.mtflutter.mt_flutter_route.mtboost.monitor.datatasks.MonitorTaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 将事件根据类型进行分发到对应的策略去解析
 */
public class MonitorCenter {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MonitorCenter sInstance;

    private final Map<Event.EventType, MonitorEventHandler> mEventHandlers = new HashMap<>();

    private MonitorCenter() {
        // catch events
        addHandler(EngineMonitor.class);
        addHandler(PageLoadMonitor.class);
        addHandler(FpsMonitor.class);
        addHandler(PageRenderMointor.class);
    }

    public static MonitorCenter getInstance() {
        if (sInstance == null) {
            // Locks on the MonitorTaskManager class object, which is shared with any other code
            // synchronizing on that class.
            synchronized (MonitorTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new MonitorCenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Needs an accessible no-argument constructor; a failure is printed and that type simply gets
     * no handler. If two handlers report the same type, only the later one stays in the map.
     */
    private void addHandler(Class<? extends MonitorEventHandler> handlerClass) {
        try {
            MonitorEventHandler handler = handlerClass.newInstance();
            mEventHandlers.put(handler.getEventType(), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void collect(Event eventObject) {
        dispatch(eventObject);
    }

    /**
     * Event types with no handler, such as PAGE_SUCCESS, are ignored.
     */
    private void dispatch(Event eventObject) {
        if (mEventHandlers.containsKey(eventObject.eventType)) {
            mEventHandlers.get(eventObject.eventType).handleEvent(eventObject);
        }
    }
}
