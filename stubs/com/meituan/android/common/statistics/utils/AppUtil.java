// Stand-in for the event statistics SDK's helpers: the key that names one page instance in its
// events.
package com.meituan.android.common.statistics.utils;

public class AppUtil {
    private AppUtil() {
    }

    /** One key per page object: its class and identity, the same for each call on that object. */
    public static String generatePageInfoKey(Object page) {
        if (page == null) {
            return "";
        }
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }
}
