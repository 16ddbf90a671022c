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
    private Detail detail;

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

    /** The timings of the request, when its client tells them; else null. */
    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    /**
     * How the time of one request went, in nanoseconds: name lookup, connecting, TLS, sending and
     * receiving headers and bodies, and in all; connectionReused is 1 when no new connection was
     * made.
     */
    public static class Detail {
        public long dnsTime;
        public long connectTime;
        public long sslTime;
        public long requestHeaderTime;
        public long requestBodyTime;
        public long responseHeaderTime;
        public long responseBodyTime;
        public long requestTime;
        public long responseTime;
        public long totalTime;
        public int connectionReused;
    }
}
