package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.BasicRequest;

import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

/**
 * All constructors pass through the seven-argument one. The defaults are timeout 0, no proxy and
 * cache disabled.
 */
public class BasicHttpRequest extends BasicRequest implements HttpRequest {
    private List<NameValuePair> headers;

    private String method;

    private InputStream body;

    private long timeout;

    private Proxy proxy;

    private boolean cacheEnabled;
    
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_HEAD = "HEAD";

    public BasicHttpRequest(String url, String method, InputStream body) {
        this(url, method, body, null);

    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers) {
        this(url, method, body, headers, 0);
    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout) {
        this(url, method, body, headers, timeout, null);
    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout, Proxy proxy) {
        this(url, method, body, headers, timeout, proxy, false);
    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout, Proxy proxy, boolean cacheEnabled) {
        super(url);
        this.method = method;
        this.body = body;
        // The list is kept as passed in, and addHeaders appends to it later. A caller's list
        // therefore grows, and a fixed-size list makes addHeaders throw.
        this.headers = headers;
        this.timeout = timeout;
        this.proxy = proxy;
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Utility method to create a request
     * 
     * @param url
     *        the url of the request
     * @return the request
     */
    public static HttpRequest createGetRequest(String url) {
        return new BasicHttpRequest(url, METHOD_GET, null, null);
    }

    /**
     * Utility method to create a cached request
     * 
     * @param url
     *        the url of the request
     * @return the request
     */
    public static HttpRequest createCachedGetRequest(String url, boolean cacheEnabled) {
        return new BasicHttpRequest(url, METHOD_GET, null, null, 0L, null, cacheEnabled);
    }

    /**
     * Utility method to create a cached request
     * 
     * @param url
     *        the url of the request
     * @return the request
     */
    public static HttpRequest createCachedPostRequest(String url, boolean cacheEnabled, String... params) {
        // The POST body is form-encoded from alternating name and value params.
        return new BasicHttpRequest(url, METHOD_POST, new FormInputStream(params), null, 0L, null, cacheEnabled);
    }

    /**
     * Utility method to create a request
     * 
     * @param url
     *        the url of the request
     * @param params
     *        the request body of the request
     * @return the request
     */
    public static HttpRequest createPostRequest(String url, String... params) {
        return new BasicHttpRequest(url, METHOD_POST, new FormInputStream(params), null);
    }

    @Override
    public void addHeaders(List<NameValuePair> headers) {
        // A null argument is ignored. When this request has no headers yet, the given list itself
        // is adopted, so later changes to either list show in both.
        if (headers != null) {
            if (this.headers != null)
                this.headers.addAll(headers);
            else
                this.headers = headers;
        }
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public InputStream getBody() {
        return body;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public String toString() {
        return method + ": " + super.toString();
    }

}
