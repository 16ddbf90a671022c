/*
 * Builds an application/x-www-form-urlencoded request body. Builder encodes each name and value
 * with URLEncoder in UTF-8, and build joins the pairs as name=value with '&'. The constructor
 * turns the joined string into UTF-8 bytes, which contentLength reports and writeTo writes whole.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A URL-encoded form body.
 */
public final class FormBody extends RequestBody {
    private final byte[] content;

    private FormBody(String encoded) {
        try {
            content = encoded.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }

    public static final class Builder {
        private final List<String> pairs = new ArrayList<String>();

        public Builder add(String name, String value) {
            try {
                // URLEncoder turns a space into '+' and escapes '&' and '=', so add("a b", "x&y")
                // gives "a+b=x%26y".
                pairs.add(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public FormBody build() {
            StringBuilder sb = new StringBuilder();
            for (String pair : pairs) {
                // There is no leading '&', and a builder with no pairs gives an empty body of
                // length 0.
                if (sb.length() > 0) sb.append('&');
                sb.append(pair);
            }
            return new FormBody(sb.toString());
        }
    }
}
