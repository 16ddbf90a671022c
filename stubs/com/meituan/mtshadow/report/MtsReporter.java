// Stand-in for the MTShadow risk SDK's reporter: the SDK sends its events (name, code, cost) to
// the Raptor monitor under the host's app id; here they go to logcat.
package com.meituan.mtshadow.report;

import android.content.Context;
import android.util.Log;

public class MtsReporter {
    private static volatile int appId;

    public static void report(Context context, int raptorAppId) {
        appId = raptorAppId;
    }

    public static void report(String event, int code, long cost) {
        Log.i("MtsReporter", "app " + appId + " " + event + " code=" + code + " cost=" + cost);
    }
}
