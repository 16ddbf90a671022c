/*
 * Pairs a raw response with either the converted body (success) or the unread raw body (error);
 * these factories never set both. Code, message, headers and URL are read through to the raw
 * response.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

/**
 * The converted answer of a call: its body when the status is 2xx, else the error body.
 */
public final class Response<T> {
    private final RawResponse raw;
    private final T body;
    private final ResponseBody errorBody;

    private Response(RawResponse raw, T body, ResponseBody errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    public static <T> Response<T> success(T body, RawResponse raw) {
        return new Response<T>(raw, body, null);
    }

    public static <T> Response<T> error(ResponseBody body, RawResponse raw) {
        return new Response<T>(raw, null, body);
    }

    public RawResponse raw() {
        return raw;
    }

    public int code() {
        return raw.code();
    }

    public String message() {
        return raw.reason();
    }

    public List<Header> headers() {
        return raw.headers();
    }

    public String url() {
        return raw.url();
    }

    public boolean isSuccessful() {
        // Decided from the raw status code alone, using the same 200 to 299 range RealCall uses to
        // choose between success and error.
        return raw.code() >= 200 && raw.code() < 300;
    }

    public T body() {
        return body;
    }

    public ResponseBody errorBody() {
        return errorBody;
    }
}
