package com.dianping.imagemanager.utils;

/**
 * A hook that the host registers on DPImageEnvironment for downloaded content.
 */
public interface GlobalDownloadContentInterceptor {
}
