/*
 * Static facade that forwards analytics calls to the `IEventLogger` installed by
 * `CommonAgent.init`. Every call does nothing while no logger is set. `logEvent` and
 * `logEventWithParams` are also skipped in debug mode, while the page and object-event calls are
 * forwarded regardless. Shared extra parameters can be merged into parameterised events before
 * forwarding.
 */
package com.meituan.banma.base.common.analytics;

import android.app.Activity;

import com.meituan.banma.base.common.CommonAgent;

import java.util.Map;

public class EventLogger {

    private static IEventLogger eventLogger;
    /**
     * Held by reference as given, so later changes by the caller to that map show up in subsequent
     * events.
     */
    private static Map<String, String> extraParams;

    public static void onPageStart(Activity activity) {
        if (eventLogger != null) {
            eventLogger.onPageStart(activity);
        }
    }

    public static void onPageEnd(Activity activity) {
        if (eventLogger != null) {
            eventLogger.onPageEnd(activity);
        }
    }

    public static void setEventLogger(IEventLogger eventLogger) {
        EventLogger.eventLogger = eventLogger;
    }

    public static void setExtraParams(Map<String, String> extras) {
        extraParams = extras;
    }

    public static void logEvent(String eventName) {
        // Events are dropped in debug mode as well as when no logger is installed.
        if (!CommonAgent.isDebugMode() && eventLogger != null) {
            eventLogger.logEvent(eventName);
        }
    }

    public static void logEventWithParams(String eventName, Map<String, String> data) {
        // Defaults to merging the shared extra parameters.
        logEventWithParams(true, eventName, data);
    }

    public static void logEventWithParams(boolean enableExtra, String eventName, Map<String, String> data) {
        if (!CommonAgent.isDebugMode() && eventLogger != null) {
            if (enableExtra) {
                // The extras are written into the caller's own map and overwrite any keys they
                // share with it; `data` must be non-null whenever extras are present.
                appendExtraParams(data);
            }
            eventLogger.logEventWithParams(eventName, data);
        }
    }

    private static void appendExtraParams(Map<String, String> data) {
        // A null or empty extras map leaves `data` untouched.
        if (extraParams == null || extraParams.isEmpty()) {
            return;
        }
        data.putAll(extraParams);
    }

    /**
     * 埋点:开始
     *
     * @param obj        页面对象
     * @param eventKey   事件代码
     * @param parameters 事件参数
     */
    public static void logObjectEvent(Object obj, String eventKey, Map<String, String> parameters) {
        // Unlike `logEvent`, object events are forwarded even in debug mode.
        if (eventLogger != null) {
            eventLogger.logObjectEvent(obj, eventKey, parameters);
        }
    }

    /**
     * 埋点:开始
     *
     * @param obj        页面对象
     * @param eventKey   事件代码
     * @param tag        带有分类的标签
     * @param parameters 事件参数
     */
    public static void logObjectEventWithTag(Object obj, String eventKey, String tag, Map<String, Object> parameters) {
        // The tag groups the event and, with the object and key, pairs with
        // `endObjectEventWithTag`.
        if (eventLogger != null) {
            eventLogger.logObjectEventWithTag(obj, eventKey, tag, parameters);
        }
    }

    /**
     * 埋点:结束
     *
     * @param obj        页面对象
     * @param eventKey   事件代码
     * @param tag        带有分类的标签
     * @param parameters 事件参数
     */
    public static void endObjectEventWithTag(Object obj, String eventKey, String tag, Map<String, Object> parameters) {
        if (eventLogger != null) {
            eventLogger.endObjectEventWithTag(obj, eventKey, tag, parameters);
        }
    }

}
