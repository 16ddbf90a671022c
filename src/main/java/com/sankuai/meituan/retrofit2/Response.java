package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

/**
 * A reply: the raw response and, for a 2xx code, its converted body.
 */
public final class Response<T> {

    private final RawResponse raw;
    private final T body;

    Response(RawResponse raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    public RawResponse raw() {
        return raw;
    }

    public int code() {
        return raw.code();
    }

    public boolean isSuccessful() {
        return raw.code() >= 200 && raw.code() < 300;
    }

    /**
     * The converted body, or null when the reply was not a success.
     */
    public T body() {
        return body;
    }
}
