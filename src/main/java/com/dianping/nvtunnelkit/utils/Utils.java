/*
 * Wall-clock milliseconds; every ping and read time uses it.
 */
package com.dianping.nvtunnelkit.utils;

/** The kit's clock. */
public class Utils {

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
