/*
 * OkHttp 3 interceptor that gathers the request's User-Agent, content type, headers and body bytes
 * and passes them to the CandyUtils processor matching the HTTP method. The version and filter it
 * passes along are inherited from BaseCandyInterceptor. For POST the body is written into an okio
 * Buffer and the request is rebuilt with a new body holding those bytes and the original media
 * type. A non-null URI from the processor becomes the request's URL and the processor's header
 * entries are appended; a null URI forwards the request as is. An IOException from writing the
 * body or converting the URL propagates to the caller.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class Ok3CandyInterceptor extends BaseCandyInterceptor implements Interceptor {
    private final Context mContext;

    public Ok3CandyInterceptor(Context context) {
        mContext = context;
    }

    /**
     * Copies headers by position into the map; a repeated header name keeps only its last value.
     */
    private void initOriginalHeaders(Map<String, String> originalHeaders, Request request) {
        int len = request.headers().size();
        int i = 0;
        while (i < len) {
            originalHeaders.put(request.headers().name(i), request.headers().value(i));
            i += 1;
        }
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> headers = new HashMap();
        HashMap<String, String> originHeaders = new HashMap<String, String>();
        String userAgent = request.header("User-Agent");
        String contentType = "";
        RequestBody body = request.body();
        // The body's MediaType, rendered with toString, takes precedence over the Content-Type
        // header.
        if (body != null) {
            MediaType mediatype = body.contentType();
            if (mediatype != null) {
                contentType = mediatype.toString();
            }
        }
        // Header fallback applies only when the body supplied no type; the result can be null.
        if (TextUtils.isEmpty(contentType)) {
            contentType = request.header("Content-Type");
        }
        initOriginalHeaders(originHeaders, request);
        URI candyUri = null;
        byte[] postData;
        if (request.method().equalsIgnoreCase("post")) {
            Buffer buffer = new Buffer();
            // writeTo copies the POST body into memory so the processor receives it as bytes.
            request.body().writeTo(buffer);
            postData = buffer.readByteArray();
            candyUri = CandyUtils.candyProcessorPost(mContext, request.url().uri(), postData, userAgent, contentType,
                    headers, originHeaders, version, filter);
            // RequestBody.create over the saved bytes gives a body that can be written again
            // downstream.
            request = request.newBuilder().post(RequestBody.create(request.body().contentType(), postData)).build();
        } else if (request.method().equalsIgnoreCase("get")) {
            candyUri = CandyUtils
                    .candyProcessorGet(mContext, request.url().uri(), userAgent, contentType, headers, version, filter);
        } else {
            byte[] otherData = null;
            // Other methods read the body only when its length is known and positive;
            // contentLength returns -1 for an unknown length, which skips reading and passes null.
            boolean flag = request.body() != null && request.body().contentLength() > 0 ? true : false;
            if (flag) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                otherData = buffer.readByteArray();
            }
            candyUri = CandyUtils.candyProcessorOther(mContext, request.url().uri(), otherData, userAgent, contentType,
                    headers, request.method(), originHeaders, version, filter);
        }
        Response response;
        if (candyUri == null) {
            response = chain.proceed(request);
        } else {
            // URI.create followed by toURL turns the processor's ASCII URI into the URL the
            // builder takes; a URI that cannot become a URL throws before the request is sent.
            Request.Builder requestBuilder = request.newBuilder().url(URI.create(candyUri.toASCIIString()).toURL());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader appends, so a header name the request already has can end up sent
                // twice.
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            response = chain.proceed(requestBuilder.build());
        }
        return response;
    }
}
