/*
 * Reads the app's own manifest application data: one meta-data value and the debuggable flag.
 */
package com.meituan.banma.base.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.meituan.banma.base.common.log.LogUtils;

public class AppUtils {
    /**
     * Any failure, such as a missing meta-data bundle making bundle.get throw, is logged, and a
     * missing or failed value comes back as an empty string instead of null.
     */
    public static Object getMetaData(Context context, String key) {
        Object value = null;
        Bundle bundle = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bundle = appInfo.metaData;
            value = bundle.get(key);
        } catch (Exception e) {
            LogUtils.errorObject("getMetaData", e.toString());
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    public static boolean isDebuggable(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return false;
        }
        // True only when FLAG_DEBUGGABLE is set in the application flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
