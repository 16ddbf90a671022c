// Stand-in for the pike long-connection SDK's core settings (com.dianping.sdk.pike): the two switches
// its packets and messages read, off as the SDK starts; the pike client that would set them is not
// in the first commit. Also the tunnel settings the SDK hands its connections and the debug server
// switch and address ("host:port"), off and unset as the SDK starts.
package com.dianping.sdk.pike;

import com.dianping.nvtunnelkit.kit.TunnelConfig;

public class PikeCoreConfig {

    private static volatile boolean showSensitiveLog;
    private static volatile boolean strictMode;
    private static final TunnelConfig tunnelConfig = new TunnelConfig();
    private static volatile boolean debugServerEnabled;
    private static volatile String debugServerAddress;

    /** Whether logs may hold a packet's whole content (tags, aliases, user ids). */
    public static boolean isShowSensitiveLog() {
        return showSensitiveLog;
    }

    /** Whether a call the SDK forbids throws instead of being ignored. */
    public static boolean isStrictMode() {
        return strictMode;
    }

    public static TunnelConfig getTunnelConfig() {
        return tunnelConfig;
    }

    public static boolean isDebugServerEnabled() {
        return debugServerEnabled;
    }

    public static String getDebugServerAddress() {
        return debugServerAddress;
    }
}
