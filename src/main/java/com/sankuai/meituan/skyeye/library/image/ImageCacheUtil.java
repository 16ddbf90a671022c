package com.sankuai.meituan.skyeye.library.image;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the download interceptors saw of each image (its "size" in bytes and its "type", the media
 * subtype), by URL, until the image monitor reports the image's load or failure and removes it.
 */
public class ImageCacheUtil {

    /** Images above this many KB, GIFs aside, are reported as large. */
    private static final int LARGE_IMAGE_LIMIT_KB = 500;

    private static final Map<String, Map> downloads = new ConcurrentHashMap<String, Map>();

    public static void recordDownload(String url, Map info) {
        if (url != null && info != null) {
            downloads.put(url, info);
        }
    }

    public static boolean contains(String url) {
        return url != null && downloads.containsKey(url);
    }

    /** The recorded size, or -1 when it is unknown. */
    public static long getDataSize(String url) {
        Map info = url == null ? null : downloads.get(url);
        Object size = info == null ? null : info.get("size");
        return size instanceof Number ? ((Number) size).longValue() : -1;
    }

    public static String getImageType(String url) {
        Map info = url == null ? null : downloads.get(url);
        Object type = info == null ? null : info.get("type");
        return type == null ? "" : type.toString();
    }

    public static int getLargeImageLimit() {
        return LARGE_IMAGE_LIMIT_KB;
    }

    public static void remove(String url) {
        if (url != null) {
            downloads.remove(url);
        }
    }
}
