package com.dianping.nvnetwork;

import android.content.Context;

/**
 * What the network library knows of the app: its context, id, version and the device's union
 * id, whether it is a debug build, and the HTTP proxy that requests go through (none by default).
 */
public class NVGlobal {
    private static volatile Context context;
    private static volatile int appId;
    private static volatile UnionidCallback unionidCallback;
    private static volatile boolean debug;
    private static volatile String proxyHost;
    private static volatile int proxyPort;

    /** Gives the device's union id when a request needs it. */
    public interface UnionidCallback {
        String unionid();
    }

    public static void init(Context ctx, int id, UnionidCallback callback) {
        context = ctx.getApplicationContext();
        appId = id;
        unionidCallback = callback;
    }

    public static Context context() {
        return context;
    }

    public static int appId() {
        return appId;
    }

    /** The app's version name, "" before init or when the package can't be read. */
    public static String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String unionId() {
        UnionidCallback callback = unionidCallback;
        return callback == null ? "" : callback.unionid();
    }

    private static volatile boolean backgroundMode;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /** Sends requests through the HTTP proxy at host:port; a null host sends them directly. */
    public static void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public static java.net.Proxy proxy() {
        String host = proxyHost;
        return host == null ? java.net.Proxy.NO_PROXY
                : new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(host, proxyPort));
    }

    /** Set by the app when it goes to the background (true) and comes back to the foreground (false). */
    public static void setBackgroundMode(boolean background) {
        backgroundMode = background;
    }

    public static boolean isBackgroundMode() {
        return backgroundMode;
    }
}
