/*
 * Tracks the foreground Activity for the library. Inside the host package it defers to the
 * monitor's own top activity. Elsewhere it records each resumed Activity itself and clears the
 * record when that Activity is destroyed. register is called during init and creates and registers
 * the single instance only once.
 */
package com.meituan.android.nom.lyingkit;

import android.app.Activity;
import android.app.Application;

import com.meituan.android.aurora.ActivitySwitchMonitor;

/**
 * 生命周期管理类，记录当前展示的Activity
 */
class LyingkitLifecycleManager extends ActivitySwitchMonitor {

    private static final String HOST_PACKAGE = "com.sankuai.meituan";

    private static LyingkitLifecycleManager instance;

    private static Activity currentActivity;

    private static boolean isHostApp;

    static Activity getCurrentActivity() {
        if (isHostApp) {
            return instance != null ? instance.getTopActivity() : null;
        } else {
            return currentActivity;
        }
    }

    static void register(Application application) {
        // Recomputed on every call, even when the instance already exists.
        isHostApp = HOST_PACKAGE.equals(application.getPackageName());
        if (instance == null) {
            instance = new LyingkitLifecycleManager();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    private LyingkitLifecycleManager() {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // In the host app the superclass tracks the top activity, so no local record is kept.
        if (isHostApp) {
            return;
        }
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isHostApp) {
            return;
        }

        // Only the recorded Activity clears the field, so destroying a background Activity keeps
        // the current one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
