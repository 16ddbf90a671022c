/*
 * Reads the app's own manifest meta-data to tell whether share-channel keys are configured and to
 * fetch their values. Each public method looks up its own package's ApplicationInfo with
 * GET_META_DATA and passes the value through isValidMetaValue. An empty string therefore counts as
 * missing, while a number or any other non-null value counts as present. Any exception, including
 * one caused by a null context, is swallowed and reported as false or null.
 */
package com.sankuai.android.share.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class ManifestUtil {

    private static final String SINA_WEIBO_KEY_NAME = "sina_weibo_key";
    private static final String WEIXIN_KEY_NAME = "weixin_key";
    private static final String TENCENT_QQ_APPID_NAME = "tencent_qq_appid";

    /**
     * True only when the "sina_weibo_key" entry exists and holds a valid value. A failed lookup or
     * absent meta-data gives false.
     */
    public static boolean hasSinaWeiboKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                Bundle metaData = ai.metaData;
                if (metaData.containsKey(SINA_WEIBO_KEY_NAME)
                        && isValidMetaValue(metaData.get(SINA_WEIBO_KEY_NAME))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Applies the same check as hasSinaWeiboKey to "weixin_key".
     */
    public static boolean hasWeixinKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                Bundle metaData = ai.metaData;
                if (metaData.containsKey(WEIXIN_KEY_NAME)
                        && isValidMetaValue(metaData.get(WEIXIN_KEY_NAME))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Applies the same check to "tencent_qq_appid". An app id written as digits is stored by
     * Android as an Integer, which still counts as present.
     */
    public static boolean hasTencentQqAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                Bundle metaData = ai.metaData;
                if (metaData.containsKey(TENCENT_QQ_APPID_NAME)
                        && isValidMetaValue(metaData.get(TENCENT_QQ_APPID_NAME))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns the QQ app id as text, or null when it is absent or unreadable.
     */
    public static String getQQAppId(Context context) {
        return getMetaString(context, TENCENT_QQ_APPID_NAME);
    }

    public static String getWeixinKey(Context context) {
        return getMetaString(context, WEIXIN_KEY_NAME);
    }

    /**
     * The meta-data value as text (a number the Bundle holds as an Integer included), null when
     * it is absent or can't be read.
     */
    private static String getMetaString(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // No containsKey check is needed here, because an absent name makes get return null,
            // which isValidMetaValue rejects.
            if (ai != null && ai.metaData != null && isValidMetaValue(ai.metaData.get(name))) {
                return String.valueOf(ai.metaData.get(name));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Accepts any non-null value except an empty string: "" is rejected, while "abc" and Integer 0
     * are accepted.
     */
    private static boolean isValidMetaValue(Object o) {
        if (o instanceof String) {
            return !TextUtils.isEmpty((String) o);
        } else if (o != null) {
            return true;
        }
        return false;
    }

}
