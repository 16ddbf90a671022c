package com.dianping.titans.client;

/**
 * The old container's monitor hook; the container no longer calls it.
 */
@Deprecated
public interface OnMonitorTitans {
}
