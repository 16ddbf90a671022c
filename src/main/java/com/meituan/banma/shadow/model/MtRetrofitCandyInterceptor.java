/*
 * Signs each outgoing OkHttp request through CandyUtils before it is sent. It gathers the
 * User-Agent, the content type and the existing headers, and for POST and other non-GET methods it
 * also gathers the body bytes. These go to the CandyUtils processor that matches the method. When
 * that processor returns a URI, the request is rebuilt with that URI plus whatever headers
 * CandyUtils put into candyHeaders. If signing throws or yields null, the original request
 * proceeds unchanged.
 */
package com.meituan.banma.shadow.model;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.candy.CandyUtils;
import com.meituan.android.common.candy.CandyVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class MtRetrofitCandyInterceptor implements Interceptor {
    private final Context mContext;

    public MtRetrofitCandyInterceptor(Context context) {
        this.mContext = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Filled by CandyUtils with the headers to add to the signed request.
        Map candyHeaders = new HashMap();
        Map<String, String> originalHeaders = new HashMap<>();
        String userAgent = request.header("User-Agent");
        String contentType = "";
        RequestBody body = request.body();
        // The body's own media type wins and the Content-Type header is the fallback, so
        // contentType ends up null when neither is present.
        if (!(body == null || body.contentType() == null)) {
            contentType = body.contentType().toString();
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = request.header("Content-Type");
        }
        initOriginalHeaders(originalHeaders, request);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Buffer buffer = new Buffer();
        URI uri = null;
        byte[] bodyBytes = null;
        try {
            // Methods are compared case-insensitively. POST reads the body whenever one exists,
            // while other methods read it only when contentLength is positive, so a body of
            // unknown length (-1) passes null bytes.
            if (request.method().equalsIgnoreCase("post")) {
                if (request.body() != null) {
                    request.body().writeTo(buffer);
                    buffer.writeTo(byteArrayOutputStream);
                    bodyBytes = byteArrayOutputStream.toByteArray();
                }
                uri = CandyUtils.candyProcessorPost(this.mContext, request.url().uri(), bodyBytes, userAgent, contentType, candyHeaders, originalHeaders, CandyVersion.Ver1_1, null);
                request = request.newBuilder().build();
            } else if (request.method().equalsIgnoreCase("get")) {
                uri = CandyUtils.candyProcessorGet(this.mContext, request.url().uri(), userAgent, contentType, candyHeaders, CandyVersion.Ver1_1, null);
            } else {
                RequestBody requestBody = request.body();
                if (requestBody != null && requestBody.contentLength() > 0) {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    requestBody.writeTo(buffer);
                    buffer.writeTo(byteArrayOutputStream);
                    bodyBytes = byteArrayOutputStream.toByteArray();
                }
                uri = CandyUtils.candyProcessorOther(this.mContext, request.url().uri(), bodyBytes, userAgent, contentType, candyHeaders, request.method(), originalHeaders, CandyVersion.Ver1_1, null);
            }
        } catch (Exception ignored) {
        } finally {
            byteArrayOutputStream.close();
            buffer.close();
        }
        // uri stays null when any step above threw (the exception is swallowed) or the processor
        // returned null, and the request then goes out without a rewritten URL or added headers.
        if (uri == null) {
            return chain.proceed(request);
        }
        Request.Builder newBuilder = request.newBuilder();
        // toASCIIString percent-encodes any non-ASCII characters so the URL string is plain ASCII.
        newBuilder.url(uri.toASCIIString());
        // addHeader appends, so a header already on the request with the same name is kept next to
        // the new value.
        for (Map.Entry entry : (Set<Map.Entry>) candyHeaders.entrySet()) {
            newBuilder.addHeader((String) entry.getKey(), (String) entry.getValue());
        }
        return chain.proceed(newBuilder.build());
    }

    /**
     * Copies the request headers into map by index, and for a repeated header name only the last
     * value remains because put overwrites.
     */
    private void initOriginalHeaders(Map<String, String> map, Request request) {
        int size = request.headers().size();
        for (int i = 0; i < size; i++) {
            map.put(request.headers().name(i), request.headers().value(i));
        }
    }
}
