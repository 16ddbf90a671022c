/*
 * Runs each Retrofit request on a new HttpURLConnection opened inside execute, using the factory's
 * connect and read timeouts, and buffers the whole reply into a BufferedRawResponse. The
 * connection is kept in a volatile field so that cancel, possibly called from another thread, can
 * disconnect it. execute disconnects it in its finally block, whether the reply was read or an
 * exception left the method.
 */
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.callfactory.BufferedRawResponse;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends Retrofit requests over HttpURLConnection.
 */
public final class UrlConnectionCallFactory implements RawCall.Factory {
    /**
     * In milliseconds, as HttpURLConnection takes them; zero means no limit.
     */
    private final int connectTimeout;
    private final int readTimeout;

    private UrlConnectionCallFactory(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static UrlConnectionCallFactory create() {
        // 15 seconds each for connecting and for reading.
        return create(15000, 15000);
    }

    public static UrlConnectionCallFactory create(int connectTimeout, int readTimeout) {
        return new UrlConnectionCallFactory(connectTimeout, readTimeout);
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            private volatile HttpURLConnection connection;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
                // Stored before any I/O so that cancel can reach a connection that is still
                // connecting or reading.
                connection = conn;
                try {
                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(readTimeout);
                    conn.setRequestMethod(request.method());
                    for (Header h : request.headers()) {
                        conn.addRequestProperty(h.getName(), h.getValue());
                    }
                    if (request.body() != null) {
                        conn.setDoOutput(true);
                        // The body's type is set only when the request carries no Content-Type
                        // header of its own.
                        if (request.body().contentType() != null && request.header("Content-Type") == null) {
                            conn.setRequestProperty("Content-Type", request.body().contentType());
                        }
                        OutputStream out = conn.getOutputStream();
                        request.body().writeTo(out);
                        // The output stream is closed before getResponseCode, which sends the
                        // request and waits for the reply.
                        out.close();
                    }
                    final int code = conn.getResponseCode();
                    final String reason = conn.getResponseMessage();
                    final String contentType = conn.getContentType();
                    // For a status of 400 or above, getInputStream throws, so the body is read
                    // from the error stream instead. The error stream may be null, which leaves
                    // the body empty.
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) data.write(buf, 0, n);
                        in.close();
                    }
                    final byte[] bytes = data.toByteArray();
                    final List<Header> headers = new ArrayList<Header>();
                    for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                        // HttpURLConnection lists the status line under a null key; skipping it
                        // keeps only real headers.
                        if (e.getKey() == null) continue;
                        for (String v : e.getValue()) headers.add(new Header(e.getKey(), v));
                    }
                    // Taken from the connection rather than the request, so it reflects any
                    // redirect followed.
                    final String url = conn.getURL().toString();
                    return new BufferedRawResponse(url, code, reason, headers, contentType, bytes);
                } finally {
                    conn.disconnect();
                }
            }

            @Override
            public void cancel() {
                HttpURLConnection conn = connection;
                // Until execute has opened a connection the field is null, so there is nothing to
                // close.
                if (conn != null) conn.disconnect();
            }
        };
    }
}
