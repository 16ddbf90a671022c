package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.DPImageEnvironment;

public class ImageManagerUtils {

    /** True for an http or https URL, whatever the case of its scheme. */
    public static boolean isNetworkUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Throws when DPImageEnvironment has not been initialized. */
    public static void ensureInitialized() {
        if (!DPImageEnvironment.getInstance().initialized) {
            throw new IllegalStateException("DPImageEnvironment is not initialized, call DPImageEnvironment.getInstance().init(context) first");
        }
    }
}
