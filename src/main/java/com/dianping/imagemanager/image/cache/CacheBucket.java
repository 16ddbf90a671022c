package com.dianping.imagemanager.image.cache;

/**
 * Where an image is cached: icons are kept apart from other pictures, in memory and on disk.
 */
public enum CacheBucket {
    DEFAULT,
    ICON
}
