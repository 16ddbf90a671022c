/*
 * Holds one offline response: stream, MIME type, encoding, headers, length, status code and
 * reason, plus url, message, scope and group. Package code fills the fields directly, and the
 * getters expose part of them read-only.
 */
package com.dianping.titans.service;

import java.io.InputStream;
import java.util.Map;

public class OffResponse {
    InputStream stream;
    String mimeType;
    String encoding;
    Map<String, String> headers;
    long length;
    String reason;
    String url;
    String message;
    int statusCode;
    String scope;
    String group;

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

    public String getReason() {
        return reason;
    }

    public long getLength() {
        return length;
    }
}
