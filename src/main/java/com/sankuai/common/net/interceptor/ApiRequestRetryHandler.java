/*
 * Decides whether HttpClient retries a failed request: no-response and protocol errors are retried
 * for any method below five executions, while other IOExceptions are retried only for GET and only
 * when DefaultHttpRequestRetryHandler also agrees.
 */
package com.sankuai.common.net.interceptor;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class ApiRequestRetryHandler extends DefaultHttpRequestRetryHandler {
    public ApiRequestRetryHandler() {
        // Five retries with requestSentRetryEnabled true, so requests already sent may be retried.
        super(5, true);
    }

    public ApiRequestRetryHandler(int retryTimes) {
        super(retryTimes, true);
    }

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        boolean retry = false;

        if (exception instanceof NoHttpResponseException || exception instanceof ClientProtocolException) {
            // This cap is a fixed 5, independent of retryTimes: executionCount 4 retries, 5 stops.
            retry = (executionCount < 5);
        } else {
            HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            // Only GET counts as idempotent here; for it the base class then applies its own count
            // and exception rules.
            boolean idempotent = request.getRequestLine().getMethod().equalsIgnoreCase("GET");
            retry = idempotent && super.retryRequest(exception, executionCount, context);
        }

        return retry;
    }
}
