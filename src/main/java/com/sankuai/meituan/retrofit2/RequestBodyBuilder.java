/*
 * Wraps a byte array and a content type in a RequestBody. Its length is the array length, and
 * writeTo writes the whole array in one call; the array itself is held, not copied.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes request bodies from bytes.
 */
public final class RequestBodyBuilder {

    public static RequestBody build(final byte[] content, final String contentType) {
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(content);
            }
        };
    }
}
