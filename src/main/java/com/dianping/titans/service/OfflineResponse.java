/*
 * Carries a response served from offline storage: MIME type, encoding, status code and reason,
 * headers, body stream, source URL, content length and a message. Fields are package-private with
 * only public getters, so only code in this package can fill them; message has no getter.
 */
package com.dianping.titans.service;

import java.io.InputStream;
import java.util.Map;

public class OfflineResponse {
    String mimeType;
    String encoding;
    int statusCode;
    String reasonPhrase;
    Map<String, String> headers;
    InputStream stream;
    String url;
    long contentLength;
    String message;

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public long getContentLength() {
        return contentLength;
    }
}
