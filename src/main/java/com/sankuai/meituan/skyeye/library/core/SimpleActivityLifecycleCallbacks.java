package com.sankuai.meituan.skyeye.library.core;

import com.meituan.android.memoryleakmonitor.AbsActivityLifecycleCallbacks;

/**
 * Activity lifecycle callbacks that do nothing unless overridden.
 */
abstract class SimpleActivityLifecycleCallbacks extends AbsActivityLifecycleCallbacks {
}
