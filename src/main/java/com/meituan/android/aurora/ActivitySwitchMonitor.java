package com.meituan.android.aurora;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Follows the switches between activities: the activity that started last is the top one until it
 * stops. A subclass that overrides onActivityStarted or onActivityStopped calls super to keep it.
 */
public class ActivitySwitchMonitor extends ActivitySwitchCallbacks {

    private WeakReference<Activity> topActivity;

    @Override
    public void onActivityStarted(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (getTopActivity() == activity) {
            topActivity = null;
        }
    }

    /**
     * The activity on top, or null when none is started (or it was collected).
     */
    public Activity getTopActivity() {
        return topActivity != null ? topActivity.get() : null;
    }
}
