/*
 * Static helpers that return the device and app details used in MRN metric tags and payloads,
 * turning missing inputs into empty strings.
 */
package com.dianping.monitor.mrn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

class MRNUtils {

    static String getAppVersion(Context context) {
        // A null context, or any exception during the package lookup, yields "" instead of
        // throwing.
        if (context == null) {
            return "";
        }
        String versionName;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packInfo.versionName;
        } catch (Exception ex) {
            versionName = "";
        }
        return versionName;
    }

    static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getModel() {
        return Build.MODEL;
    }

    /**
     * Lets a null MRN version or env become "" in tags and in the payload base info.
     */
    static String orEmpty(String content) {
        return content != null ? content : "";
    }

    static String getPlatform() {
        return "android";
    }

}
