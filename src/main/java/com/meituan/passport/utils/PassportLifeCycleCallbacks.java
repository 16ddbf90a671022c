/*
 * A single shared instance counts the activities that are started and not yet stopped. The count
 * going from zero to one notifies each listener of the foreground, and going back to zero notifies
 * the background.
 */
package com.meituan.passport.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app goes to the background (its last started screen stops) and
 * back to the foreground, once it is registered as the Application's activity lifecycle callbacks.
 */
public final class PassportLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface IPassportLifeCycleListener {
        void onBackground();

        void onForeground();
    }

    private static final PassportLifeCycleCallbacks instance = new PassportLifeCycleCallbacks();
    /**
     * Iterating walks a snapshot, so a listener added while others are being notified does not
     * break the loop and only hears later events.
     */
    private final List<IPassportLifeCycleListener> listeners = new CopyOnWriteArrayList<>();
    private int started;

    public static PassportLifeCycleCallbacks getInstance() {
        return instance;
    }

    /**
     * There is no check for duplicates, so a listener added twice is told twice.
     */
    public void registerListener(IPassportLifeCycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The old count is compared before the increment. With screens A and B: A starts (0 to 1,
        // foreground), B starts (1 to 2), A stops (2 to 1), B stops (1 to 0, background).
        if (started++ == 0) {
            for (IPassportLifeCycleListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop with no counted start leaves the count at zero rather than making it negative.
        if (started > 0 && --started == 0) {
            for (IPassportLifeCycleListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
