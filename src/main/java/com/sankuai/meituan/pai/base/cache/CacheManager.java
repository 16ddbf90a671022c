package com.sankuai.meituan.pai.base.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's in-memory cache of loaded data, kept while a list screen lives; the task list clears
 * it when it closes.
 */
public class CacheManager {
    private static final Map<String, Object> CACHE = new HashMap<String, Object>();

    public static synchronized void clear() {
        CACHE.clear();
    }
}
