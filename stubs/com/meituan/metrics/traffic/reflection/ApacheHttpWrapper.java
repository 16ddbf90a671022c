// Stand-in for the metrics SDK's traffic hook on Apache HttpClient: the SDK counts the bytes that
// a client sends and receives; this stand-in leaves the client as it is.
package com.meituan.metrics.traffic.reflection;

import org.apache.http.client.HttpClient;

public class ApacheHttpWrapper {

    private ApacheHttpWrapper() {
    }

    public static HttpClient wrap(HttpClient client) {
        return client;
    }
}
