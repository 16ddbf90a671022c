package com.dianping.nvtunnelkit.logger;

/**
 * Log tags of the tunnel kit: the kit's prefix and the class's name.
 */
public class LogTagUtils {
    private static final String PREFIX = "nvtunnelkit/";

    public static String buildTag(String name) {
        return PREFIX + name;
    }
}
