package com.dianping.imagemanager.utils.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity's lifecycle: the listeners added to it are told of each step that the
 * ActivityLifecycleMonitor sees; those that are FullLifecycleListeners also of pause and stop.
 * After onDestroy the listeners are dropped.
 */
public class ActivityLifecycle {

    private final List<LifecycleListener> listeners = new ArrayList<>();

    public synchronized void addListener(LifecycleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private synchronized List<LifecycleListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    void onCreate() {
        for (LifecycleListener listener : snapshot()) {
            listener.onCreate();
        }
    }

    void onResume() {
        for (LifecycleListener listener : snapshot()) {
            listener.onResume();
        }
    }

    void onPause() {
        for (LifecycleListener listener : snapshot()) {
            if (listener instanceof FullLifecycleListener) {
                ((FullLifecycleListener) listener).onPause();
            }
        }
    }

    void onStop() {
        for (LifecycleListener listener : snapshot()) {
            if (listener instanceof FullLifecycleListener) {
                ((FullLifecycleListener) listener).onStop();
            }
        }
    }

    void onDestroy() {
        for (LifecycleListener listener : snapshot()) {
            listener.onDestroy();
        }
        synchronized (this) {
            listeners.clear();
        }
    }
}
