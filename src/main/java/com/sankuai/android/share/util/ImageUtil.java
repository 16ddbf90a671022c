package com.sankuai.android.share.util;

import android.text.TextUtils;

/**
 * Picture addresses of the share cards.
 */
public class ImageUtil {

    private static final String WH_PLACEHOLDER = "/w.h/";

    /** The address without its size placeholder ("/w.h/"), so the full picture is fetched; "" for none. */
    public static String removeSizePlaceholder(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replace(WH_PLACEHOLDER, "/");
    }
}
