// Stand-in for the pike long-connection SDK's core settings (com.dianping.sdk.pike): the two switches
// its packets and messages read, off as the SDK starts; the pike client that would set them is not
// in the first commit.
package com.dianping.sdk.pike;

public class PikeCoreConfig {

    private static volatile boolean showSensitiveLog;
    private static volatile boolean strictMode;

    /** Whether logs may hold a packet's whole content (tags, aliases, user ids). */
    public static boolean isShowSensitiveLog() {
        return showSensitiveLog;
    }

    /** Whether a call the SDK forbids throws instead of being ignored. */
    public static boolean isStrictMode() {
        return strictMode;
    }
}
