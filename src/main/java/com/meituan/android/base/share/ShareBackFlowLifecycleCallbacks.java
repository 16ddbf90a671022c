package com.meituan.android.base.share;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows which page is in front, so that a share coming back to the app can say from which page
 * it left: the class name of the last resumed activity.
 */
public class ShareBackFlowLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static volatile String pageName;

    public static String getPageName() {
        return pageName;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        pageName = activity.getClass().getName();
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
