package com.meituan.banma.base.common.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * The host's analytics, to which EventLogger forwards.
 */
public interface IEventLogger {
    void onPageStart(Activity activity);

    void onPageEnd(Activity activity);

    void logEvent(String eventName);

    void logEventWithParams(String eventName, Map<String, String> data);

    void logObjectEvent(Object obj, String eventKey, Map<String, String> parameters);

    void logObjectEventWithTag(Object obj, String eventKey, String tag, Map<String, Object> parameters);

    void endObjectEventWithTag(Object obj, String eventKey, String tag, Map<String, Object> parameters);
}
