package com.sankuai.meituan.pai.permissionhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the application and the activity on top, for the permission helpers that are called
 * without a context. PaiApplication calls init once in the main process.
 */
public final class Utils {

    private static Application app;
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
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
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /** The application given to init; throws before init, as nothing can be asked then. */
    public static Application getApp() {
        if (app == null) {
            throw new IllegalStateException("Utils.init has not run");
        }
        return app;
    }

    /** The last created or resumed activity that is not yet destroyed, or null. */
    public static Activity getTopActivity() {
        return topActivity.get();
    }
}
