// Stand-in for the judas exposure SDK's manager (an outside analytics SDK): keeps a record a
// page and which page is in front; it sends no exposure events itself.
package com.dianping.judas.expose;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class ExposedViewManager {

    private static final ExposedViewManager INSTANCE = new ExposedViewManager();
    private final Map<Activity, ActivityToExposeEntities> pages = new WeakHashMap<>();
    private ActivityToExposeEntities current;

    public static ExposedViewManager a() {
        return INSTANCE;
    }

    /** The record of a page, made on first use. */
    public synchronized ActivityToExposeEntities b(Activity activity) {
        ActivityToExposeEntities entities = pages.get(activity);
        if (entities == null) {
            entities = new ActivityToExposeEntities(activity);
            pages.put(activity, entities);
        }
        return entities;
    }

    /** The page comes to the front. */
    public synchronized void d(Activity activity) {
        current = b(activity);
    }

    public synchronized void b(Activity activity, String activityId) {
        b(activity).activityId = activityId;
    }

    public synchronized void a(Activity activity, String activityId, boolean expose) {
        ActivityToExposeEntities entities = b(activity);
        entities.activityId = activityId;
        entities.expose = expose;
    }

    /** Exposure stops until a page comes to the front again. */
    public synchronized void b() {
        current = null;
    }
}
