/*
 * Builds a new DefaultHttpClient on every get call, each with its own pooling connection manager,
 * 30-second timeouts and the interceptors in a fixed order. A custom connection operator wraps the
 * default one and changes only how a plain ConnectException is reported. Every client from this
 * provider shares the one injected progress interceptor, while the token, logging and error
 * interceptors are new for each client.
 */
package com.sankuai.common.net;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.sankuai.common.net.interceptor.ApiRequestRetryHandler;
import com.sankuai.common.net.interceptor.ErrorHttpResponseInterceptor;
import com.sankuai.common.net.interceptor.LoggingHttpInterceptor;
import com.sankuai.common.net.interceptor.ProgressInterceptor;
import com.sankuai.common.net.interceptor.TokenHttpRequestInterceptor;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * The tasks' shared HttpClient: pooled connections for tasks that run side by side, gzip bodies
 * decoded, then the token, error, logging and progress interceptors, and the API retry rule. A
 * refused connection is reported as HttpHostConnectException, as the platform's client does, so
 * that NetAsyncTask tells connect failures apart.
 */
public class HttpClientProvider implements Provider<HttpClient> {

    /**
     * Thirty seconds in milliseconds, used both for connecting and for waiting on socket reads.
     */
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
        // SchemeRegistryFactory.createDefault registers http on port 80 and https on port 443.
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault()) {
            @Override
            protected ClientConnectionOperator createConnectionOperator(SchemeRegistry schemes) {
                return new DefaultClientConnectionOperator(schemes) {
                    @Override
                    public void openConnection(OperatedClientConnection conn, HttpHost target, InetAddress local,
                            HttpContext context, HttpParams params) throws IOException {
                        try {
                            super.openConnection(conn, target, local, context, params);
                        } catch (HttpHostConnectException e) {
                            throw e;
                        } catch (ConnectException e) {
                            // Other refused connections get the target host attached, so callers
                            // can catch one exception type for all of them.
                            throw new HttpHostConnectException(target, e);
                        }
                    }
                };
            }
        };
        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        // One logging instance is registered as both a request and a response interceptor, so it
        // sees both halves of each exchange.
        LoggingHttpInterceptor logging = new LoggingHttpInterceptor();
        client.addRequestInterceptor(new TokenHttpRequestInterceptor());
        client.addRequestInterceptor(logging);
        client.addRequestInterceptor(mProgressInterceptor);
        // Response interceptors run in the order they are added, so the body is decoded from gzip
        // before logging, error checks and progress see it.
        client.addResponseInterceptor(new ResponseContentEncoding());
        client.addResponseInterceptor(logging);
        client.addResponseInterceptor(new ErrorHttpResponseInterceptor());
        client.addResponseInterceptor(mProgressInterceptor);
        // ApiRequestRetryHandler, not the client's default handler, decides which failed requests
        // are retried.
        client.setHttpRequestRetryHandler(new ApiRequestRetryHandler());
        return client;
    }
}
