package com.dianping.nvnetwork;

import java.util.HashMap;

/**
 * The answer to a network request: status code, headers and body; a request that got no answer
 * has a negative status code and the error. One read from a cache says so, with the time it was
 * stored and whether it is still fresh for its request.
 */
public class Response {
    private final int statusCode;
    private final HashMap<String, String> headers;
    private final byte[] result;
    private final Object error;
    private final boolean fromCache;
    private final long time;
    private final boolean fresh;

    private Response(Builder b) {
        this.statusCode = b.statusCode;
        this.headers = b.headers;
        this.result = b.result;
        this.error = b.error;
        this.fromCache = b.fromCache;
        this.time = b.time;
        this.fresh = b.fresh;
    }

    public int statusCode() {
        return statusCode;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public byte[] result() {
        return result;
    }

    public Object error() {
        return error;
    }

    public boolean isFresh() {
        return fresh;
    }

    /** A 2xx answer. */
    public boolean isSuccess() {
        return statusCode / 100 == 2;
    }

    public static class Builder {
        private int statusCode;
        private HashMap<String, String> headers;
        private byte[] result;
        private Object error;
        private boolean fromCache;
        private long time;
        private boolean fresh;

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        public Builder fromCache(boolean fromCache) {
            this.fromCache = fromCache;
            return this;
        }

        public Builder time(long time) {
            this.time = time;
            return this;
        }

        public Builder fresh(boolean fresh) {
            this.fresh = fresh;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
