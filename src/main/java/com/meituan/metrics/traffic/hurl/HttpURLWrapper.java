package com.meituan.metrics.traffic.hurl;

import java.net.URLConnection;

/**
 * The hook through which URLConnection traffic reaches the metrics traffic monitor. No traffic
 * listener is registered in this program, so the connection is handed back as it is.
 */
public class HttpURLWrapper {

    public static URLConnection wrap(URLConnection connection) {
        return connection;
    }

    public static URLConnection a(URLConnection connection) {
        return wrap(connection);
    }

    public static URLConnection wrapURLConnection(URLConnection connection) {
        return wrap(connection);
    }
}
