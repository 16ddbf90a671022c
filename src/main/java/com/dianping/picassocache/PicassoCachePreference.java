/*
 * Stores in private SharedPreferences the app versionCode at which JS and group data were last
 * synced, under two separate keys. Each isXSyncNeeded check compares the current versionCode with
 * the stored one, and each saveX call stores the current code. Callers check, sync, then save, so
 * a sync repeats only after an app update.
 */
package com.dianping.picassocache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class PicassoCachePreference {
    private static final String PREFERENCE_NAME = "PICASSO_CACHE_SP";
    private static final String JS_VERSION_KEY = "LAST_SYNC_JS_VERSION";
    private static final String GROUP_VERSION_KEY = "LAST_SYNC_GROUP_VERSION";

    public static boolean isJsSyncNeeded(Context context) {
        // A missing key reads as 0. With stored 0 and current 12 the check returns true, and after
        // a save it compares 12 with 12 and returns false.
        int lastVersion = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(JS_VERSION_KEY, 0);
        int now = getVersionCode(context);
        return now > lastVersion;
    }

    public static void saveJsVersion(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(JS_VERSION_KEY, getVersionCode(context));
        // apply writes in the background, so an immediate check in the same process already sees
        // the new value.
        editor.apply();
    }

    public static boolean isGroupSyncNeeded(Context context) {
        int lastVersion = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(GROUP_VERSION_KEY, 0);
        int now = getVersionCode(context);
        return now > lastVersion;
    }

    public static void saveGroupVersion(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(GROUP_VERSION_KEY, getVersionCode(context));
        editor.apply();
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // A failed lookup returns 0, which is never greater than the stored value, so no sync is
        // reported as needed.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Only versionCode is read from the result; any exception is logged and yields null.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

}
