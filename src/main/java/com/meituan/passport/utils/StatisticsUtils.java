package com.meituan.passport.utils;

import android.util.Log;

import java.util.Map;

/**
 * The analytics events of the passport screens (a view shown, a button tapped), with the ids of
 * the event and of its page, written to the log for the analytics that reads it.
 */
public final class StatisticsUtils {
    private static final String TAG = "PassportStatistics";

    private StatisticsUtils() {
    }

    public static void logEvent(Object page, String eventId, String pageId) {
        logEventWithExtras(page, eventId, pageId, null);
    }

    public static void logEventWithExtras(Object page, String eventId, String pageId, Map<String, Object> extras) {
        Log.i(TAG, "event " + eventId + " on " + pageId + " (" + (page == null ? "" : page.getClass().getSimpleName())
                + ")" + (extras == null ? "" : " " + extras));
    }

    public static void logClick(Object page, String eventId, String pageId) {
        Log.i(TAG, "click " + eventId + " on " + pageId);
    }

    public static void logView(Object page, String eventId, String pageId) {
        Log.i(TAG, "view " + eventId + " on " + pageId);
    }
}
