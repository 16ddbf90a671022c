package com.sankuai.meituan.pai.common.net;

import com.google.inject.Inject;
import com.sankuai.common.net.HttpClientProvider;
import com.sankuai.common.net.interceptor.ProgressInterceptor;

/**
 * The app's HttpClient provider for the API tasks: the network library's client with its request
 * interceptors (token, error, logging, progress).
 */
public class RequestInterceptor extends HttpClientProvider {

    @Inject
    public RequestInterceptor(ProgressInterceptor progressInterceptor) {
        super(progressInterceptor);
    }
}
