/*
 * Translates a Retrofit request into an OkHttp 3 call when get is called, and maps the executed
 * response back into a BufferedRawResponse. The body is buffered and the call created up front, so
 * execute and cancel share that single call.
 */
package com.sankuai.meituan.retrofit2.callfactory.okhttp3;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.callfactory.BufferedRawResponse;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Sends Retrofit requests with an OkHttp 3 client.
 */
public final class OkHttp3CallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    private OkHttp3CallFactory(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttp3CallFactory create(OkHttpClient client) {
        return new OkHttp3CallFactory(client);
    }

    @Override
    public RawCall get(final Request request) {
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(request.url());
        for (Header h : request.headers()) b.addHeader(h.getName(), h.getValue());
        okhttp3.RequestBody body = null;
        if (request.body() != null) {
            // The body is written out at get time, so a write failure is thrown from get as an
            // IllegalArgumentException.
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                request.body().writeTo(out);
                String type = request.body().contentType();
                // A null content type sends the bytes with no media type.
                body = okhttp3.RequestBody.create(type == null ? null : MediaType.parse(type), out.toByteArray());
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        // When the Retrofit request has no body, the body passed here stays null.
        final okhttp3.Call call = client.newCall(b.method(request.method(), body).build());
        return new RawCall() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                final okhttp3.Response response = call.execute();
                // A response without a body yields an empty array rather than null.
                final byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
                final String contentType = response.header("Content-Type");
                final List<Header> headers = new ArrayList<Header>();
                // Headers are walked by index so that repeated names are all kept, in their order.
                for (int i = 0; i < response.headers().size(); i++) {
                    headers.add(new Header(response.headers().name(i), response.headers().value(i)));
                }
                // The URL comes from the response's request, so it reflects any redirect followed.
                return new BufferedRawResponse(response.request().url().toString(), response.code(), response.message(), headers, contentType, bytes);
            }

            @Override
            public void cancel() {
                // Cancels the one call built in get, whether or not execute has started.
                call.cancel();
            }
        };
    }
}
