/*
 * Keeps process-wide totals of the body bytes sent and received by OkHttp 3 clients built from
 * builders passed to wrap. wrap adds one network interceptor to the builder and returns that same
 * builder for chaining, and each further call adds another.
 */
package com.meituan.metrics.traffic.reflection;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds traffic counting to an OkHttp 3 client: the bytes sent and received by all wrapped clients.
 */
public final class OkHttp3Wrapper {

    private static final AtomicLong SENT = new AtomicLong();
    private static final AtomicLong RECEIVED = new AtomicLong();

    private OkHttp3Wrapper() {
    }

    public static OkHttpClient.Builder wrap(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Bodies of unknown length (contentLength -1) or of length 0 are left out of the
                // totals.
                if (request.body() != null && request.body().contentLength() > 0) {
                    SENT.addAndGet(request.body().contentLength());
                }
                Response response = chain.proceed(request);
                if (response.body() != null && response.body().contentLength() > 0) {
                    RECEIVED.addAndGet(response.body().contentLength());
                }
                return response;
            }
        });
    }

    /**
     * The totals only grow; nothing here resets them.
     */
    public static long getSentBytes() {
        return SENT.get();
    }

    public static long getReceivedBytes() {
        return RECEIVED.get();
    }
}
