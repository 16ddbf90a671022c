// Stand-in for the pike long-connection SDK's logger (com.dianping.sdk.pike): writes its lines to the
// network log (Logan) under the pike log type.
package com.dianping.sdk.pike;

import com.dianping.networklog.Logan;

public class PikeLogger {

    private static final int LOG_TYPE = 2;

    public static void log(String tag, String message) {
        Logan.a("[" + tag + "] " + message, LOG_TYPE);
    }
}
