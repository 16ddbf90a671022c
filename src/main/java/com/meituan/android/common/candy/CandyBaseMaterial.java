package com.meituan.android.common.candy;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import java.net.URI;
import java.util.Map;

/**
 * Base implementation of a candy material.
 */
public abstract class CandyBaseMaterial implements CandyOriginalMaterial {
    private String httpMethod = null;
    private String signatureKey = null;
    private Map<String, String> headers = null;
    /**
     * Gets the Basic authentication password, or null if there is none.
     *
     * @return The password.
     */
    protected abstract String getBasicAuthPassWD();

    /**
     * Gets the Basic authentication user name, or null if there is none.
     *
     * @return The user name.
     */
    protected abstract String getBasicAuthUserName();

    /**
     * @param headers url http headers special header.
     */
    void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Gets the http request method.
     * Defaults to GET or POST when none was set.
     */
    @Override
    public String getHttpMethod() {
        // A null or empty method is resolved once from isPost() and then cached. Later changes to
        // isPost() have no effect unless setHttpMethod resets the field.
        if (this.httpMethod == null || this.httpMethod.length() <= 0) {
            if (this.isPost()) {
                this.httpMethod = "POST";
            } else {
                this.httpMethod = "GET";
            }
        }
        return this.httpMethod;
    }

    /**
     * @param httpMethod change url http method.
     */
    void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * Gets the http headers from origin candyRequest
     */
    @Override
    public Map<String, String> getOriginalHeaders() {
        return this.headers;
    }

    /**
     * Returns the final URI.
     */
    @Override
    public URI getOriginalUri() {
        // Returns the subclass's final URI, so the host, path, port and filter all see the same
        // value.
        return this.getFinalUri();
    }

    /**
     * @param signatureKey change client signature key.
     */
    public void setSignatureKey(String signatureKey) {
        this.signatureKey = signatureKey;
    }

    @Override
    public String getSignatureKey() {
        if (signatureKey != null) {
            return signatureKey;
        }
        return null;
    }

    @Override
    public String getHost() {
        URI uri = this.getFinalUri();
        return uri == null ? null : uri.getHost();
    }

    @Override
    public String getPass() {
        return this.getBasicAuthPassWD();
    }

    @Override
    public String getUser() {
        return this.getBasicAuthUserName();
    }

    /**
     * The raw path keeps percent-escapes undecoded.
     */
    @Override
    public String getPath() {
        URI uri = this.getFinalUri();
        return uri == null ? null : uri.getRawPath();
    }

    /**
     * Returns -1 both for a null URI and for a URI without an explicit port.
     */
    @Override
    public int getPort() {
        URI uri = this.getFinalUri();
        return uri == null ? -1 : uri.getPort();
    }

    @Override
    public String getScheme() {
        URI uri = this.getFinalUri();
        return uri == null ? null : uri.getScheme();
    }
    @Override
    public CandyVersion getVersion() {
        CandyVersion result = _getVersion();
        // A filter result replaces _getVersion() even when it is null. If the filter throws, the
        // configured version is kept.
        if (_getFilter() != null) {
            try {
                result = _getFilter().filter(getOriginalUri());
            } catch (Exception e) {
                MTGuardLog.error(e);
            }
        }

        // Falls back to Ver1_0 when both sources give null.
        if (result == null) {
            result = CandyVersion.Ver1_0;
        }
        return result;
    }

    protected abstract boolean isPost();

    /**
     * 真正参与运算的URI
     *
     * @return finalUri
     */
    protected abstract URI getFinalUri();

    /**
     * 配置Version
     */
    protected abstract CandyVersion _getVersion();

    /**
     * 提供给各个子类去根据自己的Request返回对应的规则过滤器
     *
     * @return 返回的规则过滤器
     */
    protected abstract IWhiteListFilter _getFilter();
}
