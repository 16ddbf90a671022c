/*
 * Implements every activity lifecycle callback as an empty method, so a subclass overrides only
 * the events it needs and the rest are ignored. An instance receives nothing until it is
 * registered with an Application.
 */
package com.meituan.android.memoryleakmonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that do nothing, for the monitor's listeners to override the
 * events they watch.
 */
public abstract class AbsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * The bodies stay empty, so an override need not call super for any of them.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
