/*
 * Wraps a raw response so that reading its body can be observed. Code, headers, reason and URL
 * come straight from the wrapped response, while the body is wrapped once in a ResponseBodySubject
 * that carries the current InputStreamObserver.
 */
package com.sankuai.meituan.retrofit2;

import android.support.annotation.Nullable;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

public class RawResponseSubject implements RawResponse {

    private RawResponse rawResponse = null;
    private ResponseBodySubject responseBodySubject = null;
    private InputStreamObserver inputStreamObserver = null;

    public RawResponseSubject(RawResponse rawResponse) {
        this.rawResponse = rawResponse;
    }

    @Override
    public ResponseBody body() {
        // The wrapper is created on the first call and cached, so every later call returns the
        // same observed body.
        if (null == responseBodySubject) {
            responseBodySubject = new ResponseBodySubject(rawResponse.body());
            responseBodySubject.setInputStreamObserver(inputStreamObserver);
        }

        return responseBodySubject;
    }

    @Override
    public int code() {
        return rawResponse.code();
    }

    @Nullable
    @Override
    public List<Header> headers() {
        return rawResponse.headers();
    }

    @Override
    public String reason() {
        return rawResponse.reason();
    }

    void setInputStreamObserver(InputStreamObserver inputStreamObserver) {
        this.inputStreamObserver = inputStreamObserver;

        // Passes the new observer to a body wrapper that was already handed out, so it does not
        // matter whether this is set before or after body() is called.
        if (null != responseBodySubject) {
            responseBodySubject.setInputStreamObserver(this.inputStreamObserver);
        }
    }

    @Override
    public String url() {
        return rawResponse.url();
    }
}
