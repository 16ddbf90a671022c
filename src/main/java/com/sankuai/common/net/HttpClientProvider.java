package com.sankuai.common.net;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.sankuai.common.net.interceptor.ApiRequestRetryHandler;
import com.sankuai.common.net.interceptor.ErrorHttpResponseInterceptor;
import com.sankuai.common.net.interceptor.LoggingHttpInterceptor;
import com.sankuai.common.net.interceptor.ProgressInterceptor;
import com.sankuai.common.net.interceptor.TokenHttpRequestInterceptor;

import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The tasks' shared HttpClient: pooled connections for tasks that run side by side, gzip bodies
 * decoded, then the token, error, logging and progress interceptors, and the API retry rule.
 */
public class HttpClientProvider implements Provider<HttpClient> {

    private static final int TIMEOUT = 30 * 1000;

    private final ProgressInterceptor mProgressInterceptor;

    @Inject
    public HttpClientProvider(ProgressInterceptor progressInterceptor) {
        mProgressInterceptor = progressInterceptor;
    }

    @Override
    public HttpClient get() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
        LoggingHttpInterceptor logging = new LoggingHttpInterceptor();
        client.addRequestInterceptor(new TokenHttpRequestInterceptor());
        client.addRequestInterceptor(logging);
        client.addRequestInterceptor(mProgressInterceptor);
        client.addResponseInterceptor(new ResponseContentEncoding());
        client.addResponseInterceptor(logging);
        client.addResponseInterceptor(new ErrorHttpResponseInterceptor());
        client.addResponseInterceptor(mProgressInterceptor);
        client.setHttpRequestRetryHandler(new ApiRequestRetryHandler());
        return client;
    }
}
