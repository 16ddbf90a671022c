/*
 * Reference-counts users of a resource: the first acquire calls onStart, and the release that
 * brings the count back to zero calls onStop. getTag only prefixes the log lines.
 */
package com.meituan.mars.android.libmain.utils;

public abstract class UsedCountManager {
    private int usageCount = 0;

    public abstract void onStart();

    public abstract void onStop();

    public abstract String getTag();

    public void acquire() {
        LogUtils.d(getTag() + "increase");
        usageCount++;
        if (usageCount == 1) {
            LogUtils.d(getTag() + "onStart");
            onStart();
        }
    }

    public boolean release() {
        LogUtils.d(getTag() + "decrease");
        // An unmatched release returns false, so the count never goes below zero and onStop is
        // never called twice.
        if (usageCount == 0) {
            return false;
        }

        usageCount--;
        if (usageCount == 0) {
            LogUtils.d(getTag() + "onStop");
            onStop();
        }
        return true;
    }

    public int getUsageCount() {
        return usageCount;
    }
}
