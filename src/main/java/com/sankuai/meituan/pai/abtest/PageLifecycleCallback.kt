/*
 * Relays activity started and stopped callbacks to the shared ActivityLifecycleDispatcher. Both
 * events pass through the same isNotWhiteListClassName filter, and only activities that it accepts
 * are dispatched.
 */
package com.sankuai.meituan.pai.abtest

import android.app.Activity

import com.meituan.android.aurora.ActivitySwitchCallbacks
import com.meituan.android.base.analyse.ActivityLifecycleDispatcher

class PageLifecycleCallback : ActivitySwitchCallbacks() {

    override fun onActivityStarted(activity: Activity) {
        if (isNotWhiteListClassName(activity)) {
            ActivityLifecycleDispatcher.getInstance().dispatchStart(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (isNotWhiteListClassName(activity)) {
            ActivityLifecycleDispatcher.getInstance().dispatchStop(activity)
        }
    }

    /**
     * A null activity yields false, so an activity that is null is never dispatched.
     */
    private fun isNotWhiteListClassName(activity: Activity?): Boolean {
        if (activity != null && activity.javaClass != null) {
            activity.javaClass.name
        }

        return false
    }


}
