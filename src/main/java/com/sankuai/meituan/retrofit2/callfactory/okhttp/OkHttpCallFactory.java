/*
 * Translates a Retrofit request into an OkHttp 2 call as soon as get is called, and maps the
 * executed response back into a BufferedRawResponse. The body is written out and the call created
 * up front, so execute and cancel both act on that single call.
 */
package com.sankuai.meituan.retrofit2.callfactory.okhttp;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.callfactory.BufferedRawResponse;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;

/**
 * Sends Retrofit requests with an OkHttp 2 client.
 */
public final class OkHttpCallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    private OkHttpCallFactory(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpCallFactory create(OkHttpClient client) {
        return new OkHttpCallFactory(client);
    }

    @Override
    public RawCall get(final Request request) {
        com.squareup.okhttp.Request.Builder b = new com.squareup.okhttp.Request.Builder().url(request.url());
        for (Header h : request.headers()) b.addHeader(h.getName(), h.getValue());
        com.squareup.okhttp.RequestBody body = null;
        if (request.body() != null) {
            // The body is buffered here, at get time, so a body that fails to write surfaces from
            // get as an IllegalArgumentException, not from execute.
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                request.body().writeTo(out);
                String type = request.body().contentType();
                // A body without a content type is sent with no media type.
                body = com.squareup.okhttp.RequestBody.create(type == null ? null : MediaType.parse(type), out.toByteArray());
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        } else if (com.squareup.okhttp.internal.http.HttpMethod.requiresRequestBody(request.method())) {
            // a POST whose parameters all go in the query (passport's login, for one) sends an empty body
            body = com.squareup.okhttp.RequestBody.create(null, new byte[0]);
        }
        // For a method that does not require a body, such as GET, a request with no Retrofit body
        // keeps a null body.
        final com.squareup.okhttp.Call call = client.newCall(b.method(request.method(), body).build());
        return new RawCall() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                final com.squareup.okhttp.Response response = call.execute();
                // A response without a body yields an empty array rather than null.
                final byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
                // Null when the response carries no Content-Type header.
                final String contentType = response.header("Content-Type");
                final List<Header> headers = new ArrayList<Header>();
                // Headers are walked by index so that repeated names are all kept, in their order.
                for (int i = 0; i < response.headers().size(); i++) {
                    headers.add(new Header(response.headers().name(i), response.headers().value(i)));
                }
                // The URL comes from the response's own request, so it is the one finally fetched
                // after any redirects.
                return new BufferedRawResponse(response.request().urlString(), response.code(), response.message(), headers, contentType, bytes);
            }

            @Override
            public void cancel() {
                // Cancels the one call built in get, whether or not execute has started.
                call.cancel();
            }
        };
    }
}
