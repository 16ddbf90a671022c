package com.sankuai.meituan.retrofit2;

/**
 * An HTTP request as the interceptors see it: its method and full url.
 */
public final class Request {

    private final String method;
    private final String url;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String method() {
        return method;
    }

    public String url() {
        return url;
    }
}
