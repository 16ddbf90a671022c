package com.meituan.metrics.traffic.hurl;

import java.net.URLConnection;

/**
 * Hands out the URL connections whose traffic the metrics count. The connection is used as it is.
 */
public class HttpURLWrapper {

    public static URLConnection a(URLConnection connection) {
        return wrapURLConnection(connection);
    }

    public static URLConnection wrapURLConnection(URLConnection connection) {
        return connection;
    }
}
