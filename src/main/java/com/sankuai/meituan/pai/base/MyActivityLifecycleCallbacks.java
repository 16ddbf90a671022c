package com.sankuai.meituan.pai.base;

import com.meituan.android.memoryleakmonitor.AbsActivityLifecycleCallbacks;

/**
 * Empty ActivityLifecycleCallbacks, so that PaiApplication overrides only the events it follows.
 */
public class MyActivityLifecycleCallbacks extends AbsActivityLifecycleCallbacks {
}
