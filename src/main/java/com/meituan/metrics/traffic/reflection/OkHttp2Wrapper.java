/*
 * Counts, in two process-wide totals, the body bytes of every request and response of the OkHttp 2
 * clients passed to wrap. Each wrap adds one more network interceptor to the client's list, so a
 * client wrapped twice is counted twice.
 */
package com.meituan.metrics.traffic.reflection;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Adds traffic counting to an OkHttp 2 client: the bytes sent and received by all wrapped clients.
 */
public final class OkHttp2Wrapper {

    private static final AtomicLong SENT = new AtomicLong();
    private static final AtomicLong RECEIVED = new AtomicLong();

    private OkHttp2Wrapper() {
    }

    public static OkHttpClient wrap(OkHttpClient client) {
        client.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Only a body with a known, positive length is counted; a length of -1 (unknown)
                // or 0 adds nothing.
                if (request.body() != null && request.body().contentLength() > 0) {
                    SENT.addAndGet(request.body().contentLength());
                }
                // The response is counted only after proceed returns; if proceed throws, the
                // request's bytes stay counted.
                Response response = chain.proceed(request);
                if (response.body() != null && response.body().contentLength() > 0) {
                    RECEIVED.addAndGet(response.body().contentLength());
                }
                return response;
            }
        });
        return client;
    }

    public static long getSentBytes() {
        return SENT.get();
    }

    public static long getReceivedBytes() {
        return RECEIVED.get();
    }
}
