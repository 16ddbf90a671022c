/*
 * Sorts the installed apps that accept an ACTION_SEND of a given MIME type into four groups.
 * queryShareActivities asks the package manager for the matching activities, keyed by package.
 * categorizeChannels then walks them, testing the fixed package list first, then the system flag
 * through isSystemApp, then the caller's filter list, so each package lands in exactly one group.
 */
package com.sankuai.android.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.sankuai.android.share.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ShareChannelCategory {
    TYPE_CHANNEL_STATIC,
    TYPE_CHANNEL_SYSTEM,
    TYPE_CHANNEL_OTHER,
    TYPE_CHANNEL_ALL;

    /**
     * Checked first, so a package in this list goes to TYPE_CHANNEL_STATIC even when it is also a
     * system app or in the filter list.
     */
    private static final List<String> SHARE_PACKAGES = Arrays.asList("com.sina.com",
            "com.sina.weibo", "com.sina.weibog3", "com.tencent.mobileqq",
            "com.tencent.mm");

    /**
     * Returns an empty map when nothing matches; otherwise all four keys are present, possibly
     * with empty lists. TYPE_CHANNEL_ALL holds only the packages that failed every other test, not
     * the full set. List order follows HashMap iteration and is not stable.
     */
    public static Map<ShareChannelCategory, List<ResolveInfo>> categorizeChannels(Context context,
            String shareType, List<String> filterPackages) {
        Map<ShareChannelCategory, List<ResolveInfo>> shareChannelMap = new HashMap<>();
        Map<String, ResolveInfo> shareActivitiesMap = queryShareActivities(context, shareType);

        if (shareActivitiesMap != null && !shareActivitiesMap.isEmpty()) {
            List<ResolveInfo> staticChannels = new ArrayList<>();
            List<ResolveInfo> systemChannels = new ArrayList<>();
            List<ResolveInfo> otherChannels = new ArrayList<>();
            List<ResolveInfo> allChannels = new ArrayList<>();

            for (String pkg : shareActivitiesMap.keySet()) {
                ResolveInfo resolveInfo = shareActivitiesMap.get(pkg);

                if (TextUtils.isEmpty(pkg) || resolveInfo == null) {
                    continue;
                }

                if (SHARE_PACKAGES.contains(pkg)) {
                    staticChannels.add(resolveInfo);
                    continue;
                }

                if (isSystemApp(context, pkg)) {
                    systemChannels.add(resolveInfo);
                    continue;
                }

                // A null filter list sends every remaining non-system package to TYPE_CHANNEL_ALL.
                if (filterPackages != null && filterPackages.contains(pkg)) {
                    otherChannels.add(resolveInfo);
                    continue;
                }

                allChannels.add(resolveInfo);
            }

            shareChannelMap.put(TYPE_CHANNEL_STATIC, staticChannels);
            shareChannelMap.put(TYPE_CHANNEL_SYSTEM, systemChannels);
            shareChannelMap.put(TYPE_CHANNEL_OTHER, otherChannels);
            shareChannelMap.put(TYPE_CHANNEL_ALL, allChannels);
        }
        return shareChannelMap;
    }

    /**
     * 是否是系统应用
     */
    private static boolean isSystemApp(Context context, String packageName) {
        // Any lookup failure, such as a package removed since the query, counts as not a system
        // app.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null && packageInfo.applicationInfo != null &&
                    (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * query所有可以分享的应用
     */
    private static Map<String, ResolveInfo> queryShareActivities(Context context, String shareType) {
        // Keyed by package name, so when one package has several matching activities only the last
        // one returned is kept.
        Map<String, ResolveInfo> resolveInfoMap = new HashMap<String, ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(shareType);
        PackageManager packManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if (!Utils.isEmpty(resolveInfos)) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                resolveInfoMap.put(resolveInfo.activityInfo.packageName, resolveInfo);
            }
        }
        return resolveInfoMap;
    }
}
