/*
 * Turns a Retrofit request into a request for the network service, runs it synchronously and wraps
 * the answer in a BufferedRawResponse. get only captures the request, and all the work happens in
 * execute: it copies the headers, buffers the body, sends, then maps status, headers and bytes
 * back. The only state shared with cancel is a volatile flag, which execute reads once, just
 * before sending.
 */
package com.sankuai.meituan.retrofit2.callfactory.nvnetwork;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.callfactory.BufferedRawResponse;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends Retrofit requests through a network service; a request that gets no answer fails with
 * an IOException.
 */
public final class NVNetworkCallFactory implements RawCall.Factory {
    private final NVNetworkService service;

    private NVNetworkCallFactory(NVNetworkService service) {
        this.service = service;
    }

    public static NVNetworkCallFactory create(NVNetworkService service) {
        return new NVNetworkCallFactory(service);
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            private volatile boolean canceled;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Headers are copied into a map, so a repeated header name collapses to its last
                // value.
                for (Header h : request.headers()) headers.put(h.getName(), h.getValue());
                com.dianping.nvnetwork.Request.Builder b = new com.dianping.nvnetwork.Request.Builder()
                        .url(request.url()).method(request.method()).headers(headers);
                if (request.body() != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    request.body().writeTo(out);
                    // The body's own type is added only when the caller set no Content-Type
                    // header, so an explicit header wins.
                    if (request.body().contentType() != null && request.header("Content-Type") == null) {
                        b.addHeaders("Content-Type", request.body().contentType());
                    }
                    b.input(new ByteArrayInputStream(out.toByteArray()));
                }
                // Checked once, after the body is buffered and before the request goes out.
                if (canceled) throw new IOException("Canceled");
                final com.dianping.nvnetwork.Response response = service.execSync(b.build());
                // A status of zero or below means no HTTP answer arrived. The service's error is
                // rethrown as it is when it is an IOException; otherwise its text becomes the
                // message, and a null error gives "null".
                if (response.statusCode() <= 0) {
                    Object error = response.error();
                    throw error instanceof IOException ? (IOException) error : new IOException(String.valueOf(error));
                }
                final byte[] bytes = response.result() == null ? new byte[0] : response.result();
                final List<Header> list = new ArrayList<Header>();
                String type = null;
                if (response.headers() != null) {
                    for (Map.Entry<String, String> e : response.headers().entrySet()) {
                        list.add(new Header(e.getKey(), e.getValue()));
                        // The key is matched ignoring case; if several keys match, the last one
                        // iterated wins.
                        if ("content-type".equalsIgnoreCase(e.getKey())) type = e.getValue();
                    }
                }
                final String contentType = type;
                // The service gives no reason phrase, so an empty one is passed.
                return new BufferedRawResponse(request.url(), response.statusCode(), "", list, contentType, bytes);
            }

            @Override
            public void cancel() {
                canceled = true;
            }
        };
    }
}
