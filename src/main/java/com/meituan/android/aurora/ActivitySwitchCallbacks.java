package com.meituan.android.aurora;

import com.meituan.android.memoryleakmonitor.AbsActivityLifecycleCallbacks;

/**
 * Activity lifecycle callbacks that do nothing until a subclass overrides the steps it follows.
 */
public abstract class ActivitySwitchCallbacks extends AbsActivityLifecycleCallbacks {
}
