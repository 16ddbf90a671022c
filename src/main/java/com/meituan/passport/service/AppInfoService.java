/*
 * Process-wide holder of the app's PackageInfo: init fetches it, later calls return early once it
 * is set, and the getters fall back to -1 or null until a fetch succeeds.
 */
package com.meituan.passport.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version, read once from the package manager, for the parameters of passport requests.
 */
public class AppInfoService {
    private static final AppInfoService instance = new AppInfoService();
    /**
     * volatile so a value set by init on one thread is seen by the getters on others.
     */
    private volatile PackageInfo packageInfo;

    public static AppInfoService getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (packageInfo != null || context == null) {
            return;
        }
        // When the lookup fails the field stays null, so a later init tries again.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public boolean hasAppInfo() {
        return packageInfo != null;
    }

    public int getVersionCode() {
        return packageInfo != null ? packageInfo.versionCode : -1;
    }

    public String getVersionName() {
        return packageInfo != null ? packageInfo.versionName : null;
    }

    public String getAppVersion() {
        return getVersionName();
    }
}
