package com.dianping.gryphon;

/**
 * The cache buckets; each is stored in DPCache under its lowercased name.
 */
public enum GPCacheBucket {
    DEFAULT,
    JS_RESOURCE;

    final String cacheBucket = name().toLowerCase();
}
