/*
 * Holds process-wide settings for push logging: an on/off switch that starts on, the application
 * context and a callback that supplies the union id. Call init first; until then getContext
 * returns null and the union id is empty.
 */
package com.dianping.base.push.pushservice.log;

import android.content.Context;

public class NetLogGlobal {

    private static boolean logEnabled = true;
    private static UnionidCallback unionidCallback;
    private static Context appContext;

    static String getUnionId() {
        // Returns an empty string until init has registered a callback.
        return unionidCallback != null ? unionidCallback.getUnionId() : "";
    }

    public static void init(Context context, UnionidCallback callback) {

        appContext = context;
        unionidCallback = callback;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public interface UnionidCallback {
        String getUnionId();
    }

}
