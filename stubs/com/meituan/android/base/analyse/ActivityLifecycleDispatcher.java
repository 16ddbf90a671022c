// Stand-in for the base analytics library's lifecycle dispatcher: hands each page start and stop
// that it is told of to the registered listeners, in the order they registered.
package com.meituan.android.base.analyse;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityLifecycleDispatcher {
    private static final ActivityLifecycleDispatcher instance = new ActivityLifecycleDispatcher();
    private final CopyOnWriteArrayList<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    private ActivityLifecycleDispatcher() {
    }

    public static ActivityLifecycleDispatcher getInstance() {
        return instance;
    }

    public void register(ActivityLifecycleListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void dispatchStart(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStart(activity);
        }
    }

    public void dispatchStop(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStop(activity);
        }
    }
}
