/*
 * Sets the Accept header of each request passing through the chain to application/json on a
 * rebuilt copy of the request, and returns whatever the rest of the chain answers.
 */
package com.meituan.passport.interceptor;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

/**
 * Asks the passport server for JSON answers.
 */
public final class HeaderInterceptor implements Interceptor {

    public static HeaderInterceptor create() {
        return new HeaderInterceptor();
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().header("Accept", "application/json").build());
    }
}
