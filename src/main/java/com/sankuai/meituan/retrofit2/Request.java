/*
 * Holds an immutable HTTP request. The Builder gathers the URL, the method (GET by default), an
 * ordered header list that may repeat names, and a body. build copies the headers into an
 * unmodifiable list, so later builder changes do not reach a built request.
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An HTTP request of a Retrofit call: URL, method, headers and body. newBuilder() makes a changed
 * copy.
 */
public final class Request {
    private final String url;
    private final String method;
    private final List<Header> headers;
    private final RequestBody body;

    private Request(Builder b) {
        this.url = b.url;
        this.method = b.method;
        this.headers = Collections.unmodifiableList(new ArrayList<Header>(b.headers));
        this.body = b.body;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<Header> headers() {
        return headers;
    }

    /** The value of the first header of that name (any case), or null. */
    public String header(String name) {
        // Names compare case-insensitively, and the first match in list order wins.
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name)) return h.getValue();
        }
        return null;
    }

    public RequestBody body() {
        return body;
    }

    public Builder newBuilder() {
        // The header entries are copied into the new builder, so edits there leave this request
        // unchanged; the body object is shared.
        Builder b = new Builder().url(url).method(method).body(body);
        b.headers.addAll(headers);
        return b;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }

    public static final class Builder {
        private String url;
        private String method = "GET";
        private final List<Header> headers = new ArrayList<Header>();
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Builder headers(List<Header> headers) {
            // Replaces the whole list; null clears it.
            this.headers.clear();
            if (headers != null) this.headers.addAll(headers);
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new Header(name, value));
            return this;
        }

        /** Sets the header, replacing every header of that name. */
        public Builder header(String name, String value) {
            // Removing first leaves exactly one entry of that name, placed at the end of the list.
            removeHeader(name);
            return addHeader(name, value);
        }

        public Builder removeHeader(String name) {
            // Walks from the end, so removing an entry does not shift the indexes still to be
            // checked.
            for (int i = headers.size() - 1; i >= 0; i--) {
                if (headers.get(i).getName().equalsIgnoreCase(name)) headers.remove(i);
            }
            return this;
        }

        public Request build() {
            // The URL is the only required field; the method may stay GET and the body may be
            // null.
            if (url == null) throw new IllegalStateException("url == null");
            return new Request(this);
        }
    }
}
