/*
 * Response body over an already-prepared source, whose length and media type are read from the
 * given headers on every call instead of being stored. StatusInterceptor uses it to hold a
 * gunzipped stream after removing the encoding and length headers, so contentLength there reports
 * -1.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class RealResponseBody extends ResponseBody {

    private final BufferedSource source;
    private final Headers headers;

    public RealResponseBody(Headers headers, BufferedSource source) {
        this.headers = headers;
        this.source = source;
    }

    /**
     * A missing header also gives -1, because parsing null throws NumberFormatException; "512"
     * yields 512 and "abc" yields -1.
     */
    protected static long parseContentLength(String headerContentLength) {
        try {
            return Long.parseLong(headerContentLength);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long getContentLength(Headers headers){
        String headerContentLength = headers.get("Content-Length");

        return parseContentLength(headerContentLength);
    }

    @Override
    public long contentLength() {
        return getContentLength(headers);
    }

    @Override
    public MediaType contentType() {
        String headerContentType = headers.get("Content-Type");

        return headerContentType != null ? MediaType.parse(headerContentType) : null;
    }

    @Override
    public BufferedSource source() {
        return this.source;
    }
}
