package com.dianping.dataservice.http.impl;

import com.dianping.apache.http.NameValuePair;

import java.util.List;

/**
 * An HTTP response that also says which transport brought it ("http", or a tunnel's name).
 */
public class InnerHttpResponse extends BasicHttpResponse {
    private final String source;

    public InnerHttpResponse(int statusCode, Object data, List<NameValuePair> headers, Object extra, String source) {
        super(statusCode, data, headers, extra);
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
