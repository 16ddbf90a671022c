/*
 * Describes an HTTP request: its method, an optional body stream, headers, a timeout, and a way to
 * append headers after construction.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Request;

import java.io.InputStream;
import java.util.List;

public interface HttpRequest extends Request {

    public String getMethod();

    public InputStream getBody();

    public List<NameValuePair> getHeaders();

    public long getTimeout();

    public void addHeaders(List<NameValuePair> headers);

}
