/*
 * Gathers device and app facts for metrics: a page name for an activity, the app's version name
 * and the SIM operator code. Each helper falls back to a default or an empty string when its input
 * or a system service is missing.
 */
package com.meituan.metrics.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.metrics.MetricsPageNameProvider;

public class AppUtils {
    public static String getPageName(Activity activity) {
        return resolvePageName(activity, "");
    }

    /**
     * A non-null page class from a MetricsPageNameProvider wins. Otherwise the activity's own
     * class name is used, and defaultVal comes back only when the activity is null.
     */
    public static String resolvePageName(Activity activity, String defaultVal) {
        String pageName = defaultVal;
        if (activity != null) {
            if (activity instanceof MetricsPageNameProvider) {
                Class pageClass = ((MetricsPageNameProvider)activity).getPageClass();
                if (pageClass != null) {
                    pageName = pageClass.getName();
                    return pageName;
                }
            }
            pageName = activity.getClass().getName();
        }
        return pageName;
    }

    public static String getAppVersion(Context context) {
        String appVersionInfo = "";
        // Any failure from the package manager is swallowed, so callers get "" rather than an
        // exception.
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(),
                            16384);
            appVersionInfo = packageInfo.versionName;
        } catch (Throwable e) {
        }
        return appVersionInfo;
    }

    /**
     * Returns "" when the telephony service is absent, when it reports a null or empty operator,
     * or when it throws.
     */
    public static String getSimOperator(Context context) {
        String simOperator;
        try {
            TelephonyManager mTelephonyManager =
                    ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
            if (mTelephonyManager == null) {
                simOperator = "";
            } else {
                simOperator = mTelephonyManager.getSimOperator();
                if (TextUtils.isEmpty(simOperator)) {
                    simOperator = "";
                }
            }
        } catch (Throwable e) {
            simOperator = "";
        }
        return simOperator;
    }
}
