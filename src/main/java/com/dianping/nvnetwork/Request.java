package com.dianping.nvnetwork;

import com.dianping.dataservice.mapi.CacheType;

import java.io.InputStream;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * A network request as the transport sees it: URL, method, headers, body and timeout (ms, 0 for
 * the default), and how it uses the cache (its type, and its key when not the URL). It is not
 * changed in place; newBuilder() makes a changed copy. An HTTPS request may carry its own socket
 * factory and host name verifier (null: the connection's defaults).
 */
public class Request {
    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final InputStream input;
    private final int timeout;
    private final boolean sync;
    private final CacheType cacheType;
    private final String cacheKey;
    private final String ipUrl;
    private final SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;
    private final String compatibleKey;
    /** The value and flag (1 on, -1 off, 0 not set yet) that CompatibleRequestUtil gives it. */
    private String compatibleValue;
    private int compatibleFlag;

    private Request(Builder b) {
        this.url = b.url;
        this.method = b.method;
        this.headers = b.headers;
        this.input = b.input;
        this.timeout = b.timeout;
        this.sync = b.sync;
        this.cacheType = b.cacheType;
        this.cacheKey = b.cacheKey;
        this.ipUrl = b.ipUrl;
        this.sslSocketFactory = b.sslSocketFactory;
        this.hostnameVerifier = b.hostnameVerifier;
        this.compatibleKey = b.compatibleKey;
    }

    /** The key of the request's compatible value in the global config; null for none. */
    public String getCompatibleKey() {
        return compatibleKey;
    }

    public void setCompatibleValue(String compatibleValue) {
        this.compatibleValue = compatibleValue;
    }

    public boolean hasCompatibleFlag() {
        return compatibleFlag != 0;
    }

    public void setCompatibleFlag(int compatibleFlag) {
        this.compatibleFlag = compatibleFlag;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public InputStream input() {
        return input;
    }

    public int timeout() {
        return timeout;
    }

    /** Whether the request runs on the caller's thread (execSync) rather than in the background. */
    public boolean isSync() {
        return sync;
    }

    public CacheType cacheType() {
        return cacheType;
    }

    public String cacheKey() {
        return cacheKey;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public HostnameVerifier hostnameVerifier() {
        return hostnameVerifier;
    }

    public Builder newBuilder() {
        Builder b = new Builder().url(url).method(method).input(input).timeout(timeout).isSync(sync)
                .cacheType(cacheType).cacheKey(cacheKey).ipUrl(ipUrl)
                .sslSocketFactory(sslSocketFactory).hostnameVerifier(hostnameVerifier)
                .compatibleKey(compatibleKey);
        b.headers.putAll(headers);
        return b;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private final HashMap<String, String> headers = new HashMap<String, String>();
        private InputStream input;
        private int timeout;
        private boolean sync;
        private CacheType cacheType = CacheType.DISABLED;
        private String cacheKey;
        private String ipUrl;
        private SSLSocketFactory sslSocketFactory;
        private HostnameVerifier hostnameVerifier;
        private String compatibleKey;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers.clear();
            if (headers != null) this.headers.putAll(headers);
            return this;
        }

        public Builder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder isSync(boolean sync) {
            this.sync = sync;
            return this;
        }

        public Builder cacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder cacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        /** The request's URL with the host's IP address in place of its name; null for none. */
        public Builder ipUrl(String ipUrl) {
            this.ipUrl = ipUrl;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder compatibleKey(String compatibleKey) {
            this.compatibleKey = compatibleKey;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
