/*
 * Holds a response whose body bytes have already been read. Status, reason, headers and content
 * type are returned as stored. Each body() call builds a new ResponseBody over the same byte
 * array.
 */
package com.sankuai.meituan.retrofit2.callfactory;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * A response whose body the call factories have read in full: each body() gives a fresh stream
 * over the same bytes.
 */
public final class BufferedRawResponse implements RawResponse {
    private final String url;
    private final int code;
    private final String reason;
    private final List<Header> headers;
    private final String contentType;
    private final byte[] bytes;

    public BufferedRawResponse(String url, int code, String reason, List<Header> headers,
                               String contentType, byte[] bytes) {
        this.url = url;
        this.code = code;
        this.reason = reason;
        // The header list and the byte array are kept as passed, not copied.
        this.headers = headers;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String reason() {
        return reason;
    }

    @Override
    public List<Header> headers() {
        return headers;
    }

    @Override
    public ResponseBody body() {
        return new ResponseBody() {
            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public InputStream source() {
                // Each source() call makes a new ByteArrayInputStream, so the body can be read
                // again from the start; its length is the array length.
                return new ByteArrayInputStream(bytes);
            }
        };
    }
}
