/*
 * Holds one tunnel reply: status, headers, final URL, declared length and the body stream. Closing
 * it closes the stream, so a caller using try-with-resources lets go of the stream once it has
 * read the body.
 */
package com.sankuai.statictunnel.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * A tunnel's answer to a task's request: status, headers, final URL, announced length (-1 when
 * unknown) and the body's stream, which close() lets go of.
 */
public class TunnelResponse implements Closeable {
    private final int code;
    private final Map<String, String> headers;
    private final String url;
    private final long contentLength;
    private final InputStream body;

    public TunnelResponse(int code, Map<String, String> headers, String url, long contentLength, InputStream body) {
        this.code = code;
        // A null header map is replaced by an empty one, so callers can iterate without a check.
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
        this.url = url;
        this.contentLength = contentLength;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public long getContentLength() {
        return contentLength;
    }

    public InputStream getBody() {
        return body;
    }

    @Override
    public void close() throws IOException {
        // A response built without a body stream closes without doing anything.
        if (body != null) {
            body.close();
        }
    }
}
