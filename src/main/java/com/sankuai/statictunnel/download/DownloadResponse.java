/*
 * Immutable result of one download task, assembled through the Builder from a status, headers,
 * URL, body or file path, length and exception. Header lookups ignore case, and the content length
 * falls back from the value set to the Content-Length header. The task and tunnelResponse fields
 * are public and mutable, outside the Builder.
 */
package com.sankuai.statictunnel.download;

import java.util.Collections;
import java.util.Map;

/**
 * The result a task's owner gets: success, status (or a negative error code), and the body, or
 * the file it was written to, or (a direct or HEAD task) the headers alone.
 */
public class DownloadResponse {
    private final boolean success;
    private final boolean file;
    private final int code;
    private final String url;
    private final Map<String, String> headers;
    private final byte[] body;
    private final String filePath;
    private final long contentLength;
    private final Exception exception;

    /**
     * Not set by the Builder; these stay null unless a caller assigns them after build().
     */
    public DownloadTask task;
    public TunnelResponse tunnelResponse;

    private DownloadResponse(Builder b) {
        this.success = b.success;
        this.file = b.file;
        this.code = b.code;
        this.url = b.url;
        // A null header map becomes an empty one, so header() and getHeaders() never meet null.
        this.headers = b.headers != null ? b.headers : Collections.<String, String>emptyMap();
        this.body = b.body;
        this.filePath = b.filePath;
        this.contentLength = b.contentLength;
        this.exception = b.exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public Exception getException() {
        return exception;
    }

    /** The length set, else the Content-Length header, else -1. */
    public long getContentLength() {
        // Zero counts as set: a response built with setContentLength(0) returns 0 without looking
        // at the headers.
        if (contentLength >= 0) {
            return contentLength;
        }
        String value = header("Content-Length");
        try {
            // Example: a header "content-length" of " 42 " gives 42, since the name matches
            // without regard to case and the value is trimmed; "abc" gives -1 through the catch.
            return value != null ? Long.parseLong(value.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getContentRange() {
        return header("Content-Range");
    }

    private String header(String name) {
        // Linear scan ignoring case; with two keys differing only in case, whichever the map
        // iterates first wins.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Each setter returns the Builder for chaining; unset fields keep false, 0 or null, and -1 for
     * the length.
     */
    public static class Builder {
        private boolean success;
        private boolean file;
        private int code;
        private String url;
        private Map<String, String> headers;
        private byte[] body;
        private String filePath;
        /**
         * Defaults to -1, meaning unknown, so a response built without setContentLength defers to
         * the header.
         */
        private long contentLength = -1;
        private Exception exception;

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setFile(boolean file) {
            this.file = file;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setContentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        public DownloadResponse build() {
            return new DownloadResponse(this);
        }
    }
}
