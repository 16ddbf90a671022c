/*
 * Device and app lookups used for exception reports. Each returns a fallback value instead of
 * throwing.
 */
package com.sankuai.mtflutter.mt_flutter_route.dartmonitor.dart_exception_monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class AppUtils {

    public static String getVersionName(Context ctx) {
        String version = "";
        try {
            // Any failure, including a null ctx, is caught and leaves the "" default. Only
            // versionName is read from the result.
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = info.versionName;
        } catch (Throwable ignored) {
        }
        return version;
    }

    /**
     * 获取 sim卡运营商数字标识
     */
    public static String getMccmnc(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // The SIM operator code is a short string of digits. An empty value or a failure both
            // give "".
            String operatorString = tm.getSimOperator();
            if (!TextUtils.isEmpty(operatorString)) {
                return operatorString;
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * 获取当前页面name
     */
    public static String getPageName(Activity activity) {
        return getPageName(activity, "");
    }

    /**
     * name is returned only for a null activity. Otherwise the fully qualified class name is used,
     * such as "com.x.MainActivity".
     */
    public static String getPageName(Activity activity, String name) {
        if (activity == null) {
            return name;
        }
        return activity.getClass().getName();
    }
}
