package com.meituan.metrics.traffic;

import java.util.List;
import java.util.Map;

/**
 * One request that went over the network: its URL, the bytes sent and received, and the headers
 * of both ways.
 */
public class TrafficRecord {
    private final String url;
    private final long requestSize;
    private final long responseSize;
    private final Map<String, List<String>> requestHeaders;
    private final Map<String, List<String>> responseHeaders;

    public TrafficRecord(String url, long requestSize, long responseSize,
                         Map<String, List<String>> requestHeaders, Map<String, List<String>> responseHeaders) {
        this.url = url;
        this.requestSize = requestSize;
        this.responseSize = responseSize;
        this.requestHeaders = requestHeaders;
        this.responseHeaders = responseHeaders;
    }

    public String getUrl() {
        return url;
    }

    public long getResponseSize() {
        return responseSize;
    }

    public Map<String, List<String>> getRequestHeaders() {
        return requestHeaders;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }
}
