/*
 * Looks up the lifecycle tracker for a context from the shared ActivityLifecycleMonitor, but only
 * when the context is an Activity.
 */
package com.dianping.imagemanager.utils.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.dianping.imagemanager.utils.CodeLogUtils;

public class LifecycleHelper {

    public static ActivityLifecycle getActivityLifecycle(Context context) {
        ActivityLifecycle activityLifecycle = null;
        if (context instanceof Activity) {
            activityLifecycle = ActivityLifecycleMonitor.getInstance().getLifecycle((Activity) context);
        } else {
            // A null or non-Activity context is logged by class name and yields null, so callers
            // must handle a null result.
            CodeLogUtils.log(LifecycleHelper.class, "getContext() is not an instance of Activity , getContext()="
                    + (context != null ? context.getClass().getSimpleName() : "null"));
        }
        return activityLifecycle;
    }
}
