/*
 * Tracks activities in creation order as weak references so the most recently created one still
 * alive can be looked up. Only onActivityCreated, which appends, and onActivityDestroyed, which
 * prunes, change the list; the other lifecycle callbacks do nothing. One shared instance is
 * reached through getInstance.
 */
package com.meituan.qcs.r.dart_exception_hint.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 记录已创建Activity的弱引用，以便获取最上层的Activity
 *
 * {@link ApplicationStatusHelper#getInstance()}
 */
public class ApplicationStatusHelper implements Application.ActivityLifecycleCallbacks {


    /**
     * Oldest first, newest last; weak references let destroyed activities be collected even before
     * pruning.
     */
    private LinkedList<WeakReference<Activity>> activities = new LinkedList<>();

    public static ApplicationStatusHelper getInstance() {
        return InstanceHelper.INSTANCE;
    }

    @Nullable
    public Activity getTopActivity() {
        // Gives the last created activity, not necessarily the resumed one; null if nothing is
        // tracked or that reference was cleared.
        WeakReference<Activity> activityRef = activities.peekLast();
        return (activityRef == null) ? null : activityRef.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activities.add(new WeakReference<>(activity));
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
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        // Removes the destroyed activity and, in the same pass, any entry whose referent was
        // already collected.
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            WeakReference<Activity> activityRef = it.next();
            Activity weakRefAct = activityRef != null ? activityRef.get() : null;
            if (weakRefAct == null || weakRefAct == activity) {
                it.remove();
            }
        }
    }

    /**
     * The instance is built on the first getInstance call through class initialization.
     */
    private static class InstanceHelper {
        private static final ApplicationStatusHelper INSTANCE = new ApplicationStatusHelper();
    }
}
