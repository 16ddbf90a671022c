package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.nvnetwork.Request;

import java.io.InputStream;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The API request that the request models build: GET with a cache type, or POST with a form of
 * name/value strings, and an optional hook that rewrites the outgoing request (signing).
 */
public class BasicMApiRequest<T> extends BaseMApiRequest<T> {

    /** Rewrites the request just before it is sent. */
    public interface ProcessRequestHandler {
        Request process(Request request);
    }

    private ProcessRequestHandler processRequestHandler;
    private boolean keepAlive;
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;

    public BasicMApiRequest(String url, String method, InputStream body, CacheType cacheType,
                            DecodingFactory<T> decoder, List<NameValuePair> headers) {
        super(url, method, body, cacheType, decoder, headers);
    }

    public static <T> MApiRequest<T> mapiGet(String url, CacheType cacheType) {
        return mapiGet(url, cacheType, null);
    }

    public static <T> MApiRequest<T> mapiGet(String url, CacheType cacheType, DecodingFactory<T> decoder) {
        return new BasicMApiRequest<T>(url, BasicHttpRequest.METHOD_GET, null, cacheType, decoder, null);
    }

    public static <T> MApiRequest<T> mapiPost(String url, String... form) {
        return mapiPost(url, null, form);
    }

    public static <T> MApiRequest<T> mapiPost(String url, DecodingFactory<T> decoder, String... form) {
        return new BasicMApiRequest<T>(url, BasicHttpRequest.METHOD_POST, new MApiFormInputStream(form),
                CacheType.DISABLED, decoder, null);
    }

    public ProcessRequestHandler getProcessRequestHandler() {
        return processRequestHandler;
    }

    public void setProcessRequestHandler(ProcessRequestHandler handler) {
        this.processRequestHandler = handler;
    }

    /** The verifier of the server's host name on an https connection; null for the default. */
    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public void setHostnameVerifier(HostnameVerifier verifier) {
        this.hostnameVerifier = verifier;
    }

    /** The socket factory of an https connection; null for the default. */
    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
    }

    /** Whether the request may go again over another connection when its first one fails. */
    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
