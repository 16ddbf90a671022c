package com.sankuai.common.net.exception;

import org.apache.http.client.HttpResponseException;

/**
 * An account error that the server reports (codes 401-405): a bad password or an expired token.
 * It is an HttpResponseException, so the cached tasks pass it on instead of falling back to the
 * cache.
 */
public class MTAccountException extends HttpResponseException {

    private static final long serialVersionUID = -2470916384615377349L;

    public MTAccountException(int statusCode, String message) {
        super(statusCode, message);
    }
}
