package com.meituan.passport.plugins;

import java.util.Map;

/**
 * The app's statistics of the passport screens: an event (a click, a result) or a view shown,
 * by its id and data. Without the app's hook the events are dropped.
 */
public class AnalysisHook {
    public void reportEvent(Object page, String eventId, String category, Map<String, Object> data) {
    }

    public void reportViewEvent(Object page, String eventId, String category, Map<String, Object> data) {
    }
}
