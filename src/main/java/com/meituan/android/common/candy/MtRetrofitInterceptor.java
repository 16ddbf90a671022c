/*
 * Retrofit interceptor that gathers each outgoing request's User-Agent, content type and headers,
 * plus its body bytes for POST and for other methods that carry a body, and hands them to the
 * CandyUtils processor matching the HTTP method. Every call passes CandyVersion.Ver1_1 and a null
 * last argument. When the processor returns a URI, the request is sent there with each entry the
 * processor put into a fresh headers map added. When it returns null, or the URL cannot be parsed
 * as a URI, the request proceeds as it came.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class MtRetrofitInterceptor implements Interceptor {
    private final Context mContext;

    public MtRetrofitInterceptor(Context context) {
        mContext = context;
    }

    /**
     * Copies headers by index into the map; with a repeated header name the later value wins,
     * since HashMap.put overwrites.
     */
    private void initOriginalHeaders(Map<String, String> originalHeaders, Request request) {
        int len = request.headers().size();
        for (int i = 0; i < len; i++) {
            originalHeaders.put(request.headers().get(i).getName(), request.headers().get(i).getValue());
        }
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Starts empty and is filled only by the CandyUtils call; its entries are appended to the
        // outgoing request afterwards.
        Map<String, String> headers = new HashMap();
        HashMap<String, String> originHeaders = new HashMap<String, String>();
        String userAgent = request.header("User-Agent");
        String contentType = "";
        RequestBody body = request.body();
        // The body's own content type takes precedence over the header.
        if (body != null && body.contentType() != null) {
            contentType = body.contentType();
        }
        // Falls back to the Content-Type header when the body gave none or an empty one; the
        // result may still be null.
        if (TextUtils.isEmpty(contentType)) {
            contentType = request.header("Content-Type");
        }
        initOriginalHeaders(originHeaders, request);
        URI candyUri = null;
        ByteArrayOutputStream bos = null;
        try {
            // Method matching ignores case, so any spelling of POST or GET takes these branches
            // and every other method falls to the generic processor.
            if (request.method().equalsIgnoreCase("post")) {
                bos = new ByteArrayOutputStream();
                // The whole POST body is buffered in memory so the processor can read it as a byte
                // array.
                request.body().writeTo(bos);
                byte[] postData = bos.toByteArray();
                candyUri = CandyUtils.candyProcessorPost(mContext, new URI(request.url()), postData, userAgent,
                        contentType, headers, originHeaders, CandyVersion.Ver1_1, null);
                request = request.newBuilder().build();
            } else if (request.method().equalsIgnoreCase("get")) {
                candyUri = CandyUtils.candyProcessorGet(mContext, new URI(request.url()), userAgent, contentType,
                        headers, CandyVersion.Ver1_1, null);
            } else {
                byte[] otherData = null;
                // Other methods read the body only when it exists and reports a length above zero;
                // a zero or negative length passes null to the processor.
                boolean flag = request.body() != null && request.body().contentLength() > 0 ? true : false;
                if (flag) {
                    bos = new ByteArrayOutputStream();
                    request.body().writeTo(bos);
                    otherData = bos.toByteArray();
                }
                candyUri = CandyUtils.candyProcessorOther(mContext, new URI(request.url()), otherData, userAgent,
                        contentType, headers, request.method(), originHeaders, CandyVersion.Ver1_1, null);
            }
        } catch (URISyntaxException e) {
            // ignore
        } finally {
            // Closes whichever buffer a branch opened; the GET branch opens none.
            if (bos != null) {
                bos.close();
            }
        }
        RawResponse response = null;
        // candyUri stays null both when the processor returns null and when new URI threw
        // URISyntaxException above.
        if (candyUri == null) {
            response = chain.proceed(request);
        } else {
            // Only the URL is replaced; toASCIIString percent-encodes any non-ASCII characters,
            // and addHeader appends, so a name already on the request can be sent twice.
            Request.Builder requestBuilder = request.newBuilder().url(candyUri.toASCIIString());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            response = chain.proceed(requestBuilder.build());
        }
        return response;
    }
}
