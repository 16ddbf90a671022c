package com.dianping.babel;

/**
 * Whether API requests go to the YD test environment, which marks them with its headers. Off
 * unless a run turns it on (system property babel.yd=true).
 */
public class YDEnvironment {

    public static boolean isEnabled() {
        return Boolean.getBoolean("babel.yd");
    }
}
