/*
 * Stand-in for the analytics SDK's helpers: a page's key is its class name and identity.
 */
package com.meituan.android.common.statistics.utils;

public final class AppUtil {

    private AppUtil() {
    }

    public static String generatePageInfoKey(Object page) {
        return page == null ? "" : page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }
}
