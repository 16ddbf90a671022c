// Stand-in for the tunnel kit's (nvtunnelkit, not in the first commit) helpers: the clock.
package com.dianping.nvtunnelkit.utils;

public class Utils {

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
