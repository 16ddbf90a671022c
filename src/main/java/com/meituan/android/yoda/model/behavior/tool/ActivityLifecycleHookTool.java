/*
 * Keeps static, process-wide state for behaviour collection: the Application, a weak reference to
 * the activity in front, one SensorHookTool and one lifecycle callback. install captures these
 * from an activity and hooks sensors on it. The registered callback then updates the current
 * activity on every resume. uninstall unhooks, unregisters and clears them so that a later install
 * starts again.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

public class ActivityLifecycleHookTool {


    public static Activity getCurrentActivity() {
        // Returns null before install, after uninstall, or once the referenced activity has been
        // garbage-collected.
        return currentActivity != null ? currentActivity.get() : null;
    }

    private static SensorHookTool sensorHookTool = null;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    /**
     * Weak, so holding the current activity here does not keep a finished activity in memory.
     */
    private static WeakReference<Activity> currentActivity = null;
    private static Application application = null;

    /**
     * 安装传感器监听与生命周期监听
     *
     * @param activity 传递进来的最上层的活动
     */
    public static void install(Activity activity) {
        // An activity that ViewUtil reports as dead changes nothing, not even the stored
        // Application.
        if (ViewUtil.isActivityDead(activity)) {
            return;
        }

        if (application == null) {
            // Captured once per install cycle; only uninstall sets it back to null.
            application = activity.getApplication();
        }

        setCurrentActivity(activity);

        if (sensorHookTool != null) {
            // The same activity class (names compared ignoring case) keeps the existing hook and
            // skips registration. Any other class first has the old hook removed, so only one
            // SensorHookTool is active.
            if (activity.getClass().getName().equalsIgnoreCase(sensorHookTool.hookedActivityName)) {
                return;
            } else {
                sensorHookTool.unhook();
            }
        }
        sensorHookTool = new SensorHookTool();
        sensorHookTool.hook(activity);
        // Registers at most once, because registerCallbacks returns early while lifecycleCallbacks
        // is non-null.
        registerCallbacks(application);
    }

    private static void registerCallbacks(Application application) {
        // lifecycleCallbacks doubles as the registered flag; uninstall must set it to null so the
        // next install registers again.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivityResumed(Activity activity) {
                    // Only resume is tracked, so the current activity is whichever one resumed
                    // last.
                    setCurrentActivity(activity);
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            };
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static void uninstall() {

        if (sensorHookTool != null) {
            sensorHookTool.unhook();
            sensorHookTool = null;
        }

        if (lifecycleCallbacks != null) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            lifecycleCallbacks = null;
        }

        if (currentActivity != null && currentActivity.get() != null) {
            currentActivity.clear();
            currentActivity = null;
        }

        application = null;
    }

    private static void setCurrentActivity(Activity activity) {
        if (currentActivity != null) {
            // The same instance keeps its existing reference; a different one clears the old
            // reference before being wrapped.
            if (activity == currentActivity.get()) {
                return;
            }
            currentActivity.clear();
        }
        currentActivity = new WeakReference<>(activity);
    }

}
