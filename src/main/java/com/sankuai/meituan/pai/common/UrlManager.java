/*
 * Rewrites H5 page links so their https host matches the current build type, using the debug or
 * release domain constants.
 */
package com.sankuai.meituan.pai.common;

import android.text.TextUtils;

public class UrlManager {

    public static final String H5_RELEASE_DOMAIN = "h5.release.example";
    public static final String H5_DEBUG_DOMAIN = "h5.debug.example";
    public static final String MAPI_RELEASE_URL = "mapi.release.example";
    public static final String MAPI_DEBUG_URL = "mapi.debug.example";

    public static String getProcessedH5Url(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (BaseConfigCommon.isDebug()) {
                url = url.replace("https://" + H5_RELEASE_DOMAIN, "https://" + H5_DEBUG_DOMAIN);
            } else {
                url = url.replace("https://" + H5_DEBUG_DOMAIN, "https://" + H5_RELEASE_DOMAIN);
            }
        }
        return url;
    }

}
