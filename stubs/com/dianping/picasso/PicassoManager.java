// Stand-in for the Picasso dynamic-view engine's manager (an outside SDK, a JavaScript layout
// engine): keeps the app id and debug flag that the host sets, renders nothing itself.
package com.dianping.picasso;

import android.content.Context;

public class PicassoManager {

    private static boolean debug;

    public static void setPicassoEnvironment(Context context, int appID, boolean debugMode) {
        PicassoEnvironment.set(context, appID);
        debug = debugMode;
    }

    public static boolean isDebugMode() {
        return debug;
    }

    public static boolean isDebuggable() {
        return debug;
    }
}
