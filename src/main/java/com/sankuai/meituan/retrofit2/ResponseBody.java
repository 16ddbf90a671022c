/*
 * Base type for a response body: subclasses supply the length, content type and stream, and
 * string() decodes the whole stream using the content type's charset. create builds a body held in
 * memory. Builder assembles one from separate parts and can copy the type and length from an
 * existing body, whose close it then forwards to.
 */
package com.sankuai.meituan.retrofit2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okio.Buffer;

public abstract class ResponseBody implements Closeable {

    @Deprecated
    public static ResponseBody create(final String contentType, final long contentLength,
            final InputStream source) throws IOException {
        // The whole source is read at creation, so source() never touches the original stream; a
        // null source gives an empty body.
        final Buffer buffer = new Buffer();
        if (source != null) {
            buffer.readFrom(source);
        }

        return new ResponseBody() {
            @Override
            public void close() {
                buffer.close();
            }

            @Override
            public long contentLength() {
                // The caller's length is returned as it is, without being checked against the
                // bytes actually buffered.
                return contentLength;
            }

            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public InputStream source() {
                return buffer.inputStream();
            }
        };
    }

    public abstract long contentLength();
    public abstract String contentType();
    public Builder newBuilder() {
        return new Builder(this);
    }
    public abstract InputStream source();

    @Override
    public void close() {
    }

    public String string() {
        InputStream inputSource = null;
        String result = null;
        try {
            // For example, "text/plain; charset=ISO-8859-1" decodes as ISO-8859-1, while a missing
            // or unparseable content type, or "application/json", falls back to UTF-8.
            String charset = (contentType() == null
                    || MediaType.parse(contentType()) == null
                    || MediaType.parse(contentType()).charset() == null)
                    ? "UTF-8" : MediaType.parse(contentType()).charset().name();
            inputSource = source();
            Buffer buffer = new Buffer();
            buffer.readFrom(inputSource);
            result = new String(buffer.readByteArray(), charset);
        } catch (Throwable e) {
            // Any failure in parsing, reading or decoding gives null instead of an exception, and
            // the finally block still closes any stream that was obtained.
            return null;
        } finally {
            if (inputSource != null) {
                try {
                    inputSource.close();
                } catch (Throwable e) {
                }
            }
        }

        return result;
    }

    public final class Builder {

        private InputStream inputStream;
        private ResponseBody body;
        private long contentLength;
        private String contentType;

        public Builder() {}

        /**
         * Copies only the type and length; unless soure is called, the built body's source()
         * returns null.
         */
        Builder(ResponseBody body) {
            this.body = body;
            contentType = body.contentType();
            contentLength = body.contentLength();
        }

        public ResponseBody build() {
            // The built body reads the builder's fields on each call, so changes made to the
            // builder after build() show up in that body.
            return new ResponseBody() {
                @Override
                public void close() {
                    if (body != null) {
                        body.close();
                    }

                    super.close();
                }

                @Override
                public long contentLength() {
                    return contentLength;
                }

                @Override
                public String contentType() {
                    return contentType;
                }

                @Override
                public InputStream source() {
                    return inputStream;
                }
            };
        }

        public Builder contentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder soure(InputStream source) {
            this.inputStream = source;
            return this;
        }
    }
}
