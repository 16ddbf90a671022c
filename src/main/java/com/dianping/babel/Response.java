package com.dianping.babel;

import java.util.HashMap;

/**
 * A response of the API client as its cache keeps it: the decoded body's archive bytes, headers,
 * and whether it may be used (isValid: there is data and it is fresh for the request's cache use).
 */
public class Response {
    private final int statusCode;
    private final byte[] data;
    private final HashMap<String, String> headers;
    private final byte[] rawBytes;
    private final Object extra;
    private final boolean success;
    private final long timestamp;
    private boolean valid;

    public Response(int statusCode, byte[] data, HashMap<String, String> headers, byte[] rawBytes, Object extra,
                    boolean success, long timestamp) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.rawBytes = rawBytes;
        this.extra = extra;
        this.success = success;
        this.timestamp = timestamp;
        this.valid = data != null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getData() {
        return data;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public Object getExtra() {
        return extra;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
