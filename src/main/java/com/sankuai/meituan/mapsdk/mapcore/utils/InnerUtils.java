package com.sankuai.meituan.mapsdk.mapcore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helpers of the map SDK that read the host app's setup.
 */
public final class InnerUtils {

    /**
     * The manifest meta-data entry that holds the app's map key.
     */
    public static final String META_DATA_KEY = "com.sankuai.meituan.mapsdk.key";

    private InnerUtils() {
    }

    /**
     * The map key from the application's meta-data, or "" when there is none.
     */
    public static String getMetaDataValue(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(META_DATA_KEY);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
