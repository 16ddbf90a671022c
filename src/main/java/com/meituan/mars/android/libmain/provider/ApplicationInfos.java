/*
 * Reads the host app's package name and version once and keeps them in a shared instance for the
 * life of the process.
 */
package com.meituan.mars.android.libmain.provider;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.meituan.mars.android.libmain.utils.LogUtils;

/**
 * The host app's package name and version.
 */
public class ApplicationInfos {
    /**
     * Volatile together with the double check under the lock makes sure only one instance is built
     * and that it is seen fully built. The first caller's context fixes the values for good.
     */
    private static volatile ApplicationInfos instance;
    public String packageName;
    public String versionName;
    public int versionCode;

    private ApplicationInfos(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
    }

    public static ApplicationInfos getInstance(Context context) {
        if (instance == null) {
            synchronized (ApplicationInfos.class) {
                if (instance == null) {
                    instance = new ApplicationInfos(context);
                }
            }
        }
        return instance;
    }
}
