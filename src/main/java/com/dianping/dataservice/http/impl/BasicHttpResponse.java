package com.dianping.dataservice.http.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.impl.BasicResponse;

import java.util.List;

/**
 * An HTTP response: status code, headers, the body bytes as data, and the error as extra.
 */
public class BasicHttpResponse extends BasicResponse implements HttpResponse {
    private final int statusCode;
    private final List<NameValuePair> headers;

    public BasicHttpResponse(int statusCode, Object data, List<NameValuePair> headers, Object extra) {
        super(data, extra);
        this.statusCode = statusCode;
        this.headers = headers;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }
}
