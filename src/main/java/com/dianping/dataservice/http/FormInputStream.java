/*
 * Turns name/value pairs into a URL-encoded form body in a given charset, ISO-8859-1 unless
 * another is supplied, and serves it as an input stream. The body is encoded again, from the
 * current pairs, each time wrappedInputStream or toString is called.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.util.WrapInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

public class FormInputStream extends WrapInputStream {
    /**
     * Default ISO-8859-1
     */
    public static final String DEFAULT_CHARSET = "ISO-8859-1";

    /**
     * Request encoding
     */
    public static final String ENCODING = "ISO-8859-1";

    private List<NameValuePair> pairs;

    private String charset;

    public FormInputStream(List<NameValuePair> parameters) {
        this(parameters, DEFAULT_CHARSET);
    }

    public FormInputStream(List<NameValuePair> parameters, String charset) {
        this.pairs = parameters;
        this.charset = charset;
    }

    /**
     * @param parameters
     *        alternating names and values
     */
    public FormInputStream(String... parameters) {
        // Arguments are read as name, value, name, value; with an odd count the trailing name is
        // dropped, so three arguments give one pair.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(parameters.length / 2);
        for (int i = 0; i < parameters.length / 2; ++i) {
            pairs.add(new BasicNameValuePair(parameters[2 * i], parameters[2 * i + 1]));
        }
        this.pairs = pairs;
        this.charset = DEFAULT_CHARSET;
    }

    /**
     * Encodes the pairs as a URL-encoded form body.
     * 
     * @throws UnsupportedEncodingException
     */
    private String encodeForm() throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (result.length() > 0)
                result.append('&');
            // Names are appended unencoded; only values pass through URLEncoder. ("q", "a b")
            // gives q=a+b, and a null value gives q= with nothing after it.
            result.append(pair.getName());
            result.append('=');
            if (pair.getValue() != null)
                result.append(URLEncoder.encode(pair.getValue(), charset));
        }
        return result.toString();
    }

    public List<NameValuePair> getPairs() {
        return pairs;
    }

    public String getCharset() {
        return charset;
    }

    @Override
    protected InputStream wrappedInputStream() throws IOException {
        try {
            byte[] buf = encodeForm().getBytes(charset);
            return new ByteArrayInputStream(buf);
        } catch (UnsupportedCharsetException e) {
            // An unsupported charset surfaces to stream readers as an IOException.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        String result = "";
        // Any encoding failure makes toString return an empty string instead of throwing.
        try {
            result = encodeForm();
        } catch (Exception e) {

        }
        return result;
    }

}
