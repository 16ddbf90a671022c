// Stand-in for the event statistics SDK's helpers: the key that names one page instance in its
// events, and the device details that it reads once.
package com.meituan.android.common.statistics.utils;

import android.content.Context;
import android.os.Build;

public class AppUtil {
    private static volatile String deviceInfo;

    private AppUtil() {
    }

    /** One key per page object: its class and identity, the same for each call on that object. */
    public static String generatePageInfoKey(Object page) {
        if (page == null) {
            return "";
        }
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }

    public static void initDeviceInfo(Context context) {
        deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }
}
