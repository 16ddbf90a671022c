/*
 * Adds an HTTP status code and the response header pairs to Response.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Response;

import java.util.List;

public interface HttpResponse extends Response {

    public int getStatusCode();

    public List<NameValuePair> getHeaders();

}
