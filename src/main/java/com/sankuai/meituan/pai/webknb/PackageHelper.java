/*
 * Checks for other apps on the device. Three methods scan the whole installed-package list for one
 * fixed package name, and one asks whether any activity can resolve a given intent.
 */
package com.sankuai.meituan.pai.webknb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageHelper {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isWeiboInstalled(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        // A missing package manager is reported as not installed rather than failing.
        if (pkgMgr == null) {
            return false;
        }
        // Flags 0 requests no extra package details; the loop is linear in the number of installed
        // apps and stops at the first match.
        List<PackageInfo> packageInfos = pkgMgr.getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            // The installed name is lowercased before comparing against the lowercase constant.
            if (WEIBO_PACKAGE.equals(info.packageName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWechatInstalled(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        if (pkgMgr == null) {
            return false;
        }
        List<PackageInfo> packageInfos = pkgMgr.getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            if (WECHAT_PACKAGE.equals(info.packageName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isQqInstalled(Context context) {
        PackageManager pkgMgr = context.getPackageManager();
        if (pkgMgr == null) {
            return false;
        }
        List<PackageInfo> packageInfos = pkgMgr.getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            if (QQ_PACKAGE.equals(info.packageName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     *  将 intent 传进来，判断能否被后续 Activity 处理
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // True when at least one activity matches; an empty result means starting the intent would
        // find no handler.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return activities.size() > 0;
    }

}
