/*
 * A singleton that hooks itself into the application of whichever activity asks for a lifecycle
 * and keeps one ActivityLifecycle per activity. It forwards created, resumed, paused, stopped and
 * destroyed to it and ignores started and save-state. Activities for which nobody asked are
 * skipped, because the callbacks only look entries up. On destroy the entry is taken out before
 * its listeners run.
 */
package com.dianping.imagemanager.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.WeakHashMap;

/**
 * Keeps an ActivityLifecycle for each activity that asks for one, and hands it the activity's steps.
 * It registers itself with the application on the first request.
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleMonitor INSTANCE = new ActivityLifecycleMonitor();

    /**
     * Weak keys let an activity be collected even if its destroy never arrives; the map is not
     * thread safe, so each access holds this monitor's lock.
     */
    private final WeakHashMap<Activity, ActivityLifecycle> lifecycles = new WeakHashMap<>();

    /**
     * The application whose callbacks now include this monitor; null until the first getLifecycle.
     */
    private Application registeredWith;

    public static ActivityLifecycleMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized ActivityLifecycle getLifecycle(Activity activity) {
        Application application = activity.getApplication();
        // Registers once per application and moves over when another one appears, so callbacks are
        // not delivered twice.
        if (application != null && application != registeredWith) {
            if (registeredWith != null) {
                registeredWith.unregisterActivityLifecycleCallbacks(this);
            }
            application.registerActivityLifecycleCallbacks(this);
            registeredWith = application;
        }
        // Repeated calls for one activity return the same lifecycle until it is destroyed.
        ActivityLifecycle lifecycle = lifecycles.get(activity);
        if (lifecycle == null) {
            lifecycle = new ActivityLifecycle();
            lifecycles.put(activity, lifecycle);
        }
        return lifecycle;
    }

    private synchronized ActivityLifecycle find(Activity activity) {
        return lifecycles.get(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // find neither creates an entry nor registers, unlike getLifecycle.
        ActivityLifecycle lifecycle = find(activity);
        if (lifecycle != null) {
            lifecycle.onCreate();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityLifecycle lifecycle = find(activity);
        if (lifecycle != null) {
            lifecycle.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityLifecycle lifecycle = find(activity);
        if (lifecycle != null) {
            lifecycle.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityLifecycle lifecycle = find(activity);
        if (lifecycle != null) {
            lifecycle.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityLifecycle lifecycle;
        // The entry is removed under the lock, but listeners run outside it; a later getLifecycle
        // for this activity makes a fresh, empty one.
        synchronized (this) {
            lifecycle = lifecycles.remove(activity);
        }
        if (lifecycle != null) {
            lifecycle.onDestroy();
        }
    }
}
