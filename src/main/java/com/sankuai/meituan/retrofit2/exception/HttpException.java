/*
 * Carries the non-2xx response of a call so callers can read its code and body; for example, the
 * message reads "HTTP 404 Not Found".
 */
package com.sankuai.meituan.retrofit2.exception;

import com.sankuai.meituan.retrofit2.Response;

/**
 * A call answered with a status other than 2xx.
 */
public class HttpException extends RuntimeException {
    private final transient Response<?> response;

    public HttpException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public Response<?> response() {
        return response;
    }
}
