/*
 * Builds one Material per request from the public entry points and runs it through sign. The short
 * overloads pass a null version and filter, which leaves the version choice to the material's base
 * class. GET passes no body and no original headers. isPost follows only whether a body is
 * present, so a POST call with a null body is not treated as a post. sign catches every exception,
 * logs it to the guard log and returns null.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import org.apache.http.Header;

import java.net.URI;
import java.util.Map;

/**
 * The request signer that the candy interceptors call: each call describes its request as a
 * material, and CandyPreprocessor hands back the URI to send it to, with the signature's
 * parameters added (client key, time, user agent digest, nonce, version and the signature). The
 * keyed digests come from CandyJni, in the guard's native library. A request that can't be
 * signed (no context, URI or scheme) gives null, and the caller sends it as it was. The headers
 * that the preprocessor gives, if any, are put in candyHeaders.
 */
public class CandyUtils {

    public static URI candyProcessorPost(Context context, URI uri, byte[] body, String userAgent, String contentType,
                                         Map candyHeaders, Map<String, String> originalHeaders) {
        return candyProcessorPost(context, uri, body, userAgent, contentType, candyHeaders, originalHeaders, null, null);
    }

    public static URI candyProcessorPost(Context context, URI uri, byte[] body, String userAgent, String contentType,
                                         Map candyHeaders, Map<String, String> originalHeaders, CandyVersion version,
                                         IWhiteListFilter filter) {
        return sign(context, new Material(uri, "POST", body, userAgent, contentType, originalHeaders, version, filter),
                candyHeaders);
    }

    public static URI candyProcessorGet(Context context, URI uri, String userAgent, String contentType,
                                        Map candyHeaders) {
        return candyProcessorGet(context, uri, userAgent, contentType, candyHeaders, null, null);
    }

    public static URI candyProcessorGet(Context context, URI uri, String userAgent, String contentType,
                                        Map candyHeaders, CandyVersion version, IWhiteListFilter filter) {
        // GET sends a null body, so isPost is false, and there are no original headers to sign.
        return sign(context, new Material(uri, "GET", null, userAgent, contentType, null, version, filter),
                candyHeaders);
    }

    public static URI candyProcessorOther(Context context, URI uri, byte[] body, String userAgent, String contentType,
                                          Map candyHeaders, String method, Map<String, String> originalHeaders) {
        return candyProcessorOther(context, uri, body, userAgent, contentType, candyHeaders, method, originalHeaders,
                null, null);
    }

    public static URI candyProcessorOther(Context context, URI uri, byte[] body, String userAgent, String contentType,
                                          Map candyHeaders, String method, Map<String, String> originalHeaders,
                                          CandyVersion version, IWhiteListFilter filter) {
        // The caller's method string is passed through as it is, unchecked.
        return sign(context, new Material(uri, method, body, userAgent, contentType, originalHeaders, version, filter),
                candyHeaders);
    }

    @SuppressWarnings("unchecked")
    private static URI sign(Context context, Material material, Map candyHeaders) {
        try {
            CandyPreprocessor preprocessor = new CandyPreprocessor(material);
            URI signed = preprocessor.getRequestUri(context);
            Header[] headers = preprocessor.getHeaders();
            // candyHeaders is raw and is filled in place. A null map or no headers skips this
            // step, and an entry with the same name is overwritten.
            if (headers != null && candyHeaders != null) {
                for (Header header : headers) {
                    candyHeaders.put(header.getName(), header.getValue());
                }
            }
            return signed;
        } catch (Exception e) {
            MTGuardLog.error(e);
            return null;
        }
    }

    /** One request as the preprocessor reads it. */
    private static class Material extends CandyBaseMaterial {
        private final URI uri;
        private final byte[] body;
        private final String userAgent;
        private final String contentType;
        private final CandyVersion version;
        private final IWhiteListFilter filter;

        Material(URI uri, String method, byte[] body, String userAgent, String contentType,
                 Map<String, String> originalHeaders, CandyVersion version, IWhiteListFilter filter) {
            this.uri = uri;
            this.body = body;
            this.userAgent = userAgent;
            this.contentType = contentType;
            this.version = version;
            this.filter = filter;
            setHttpMethod(method);
            setHeaders(originalHeaders);
        }

        @Override
        protected String getBasicAuthPassWD() {
            // The password is whatever follows the first colon of the URI's user info, so
            // "bob:pw:x" gives "pw:x". With no user info or no colon there is no password.
            String userInfo = uri == null ? null : uri.getUserInfo();
            int colon = userInfo == null ? -1 : userInfo.indexOf(':');
            return colon < 0 ? null : userInfo.substring(colon + 1);
        }

        @Override
        protected String getBasicAuthUserName() {
            String userInfo = uri == null ? null : uri.getUserInfo();
            int colon = userInfo == null ? -1 : userInfo.indexOf(':');
            // User info without a colon is the whole name, so "bob" gives "bob" and "bob:pw" gives
            // "bob". A null URI or user info gives null.
            return colon < 0 ? userInfo : userInfo.substring(0, colon);
        }

        @Override
        protected boolean isPost() {
            // The body alone decides, not the method, so PUT with a body counts as a post and POST
            // with a null body does not.
            return body != null;
        }

        @Override
        protected URI getFinalUri() {
            return uri;
        }

        @Override
        protected CandyVersion _getVersion() {
            // This is null from the short overloads, which leaves the choice to the base class.
            return version;
        }

        @Override
        protected IWhiteListFilter _getFilter() {
            return filter;
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public byte[] getPostContent() {
            return body;
        }

        @Override
        public String getUserAgent() {
            return userAgent;
        }
    }
}
