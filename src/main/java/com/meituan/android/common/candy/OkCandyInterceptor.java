/*
 * Interceptor for the older com.squareup.okhttp client that reads the request's User-Agent,
 * content type, every header and, when present, the body bytes. It hands them, with the inherited
 * version and filter, to the CandyUtils processor matching the HTTP method. request.uri() supplies
 * the java.net.URI the processors take. A buffered POST is rebuilt with a replayable body of the
 * same bytes and media type. When the processor yields a URI, the request is re-targeted to it
 * with the processor's header entries added; otherwise the request goes on unchanged.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

public class OkCandyInterceptor extends BaseCandyInterceptor implements Interceptor {
    private final Context mContext;

    public OkCandyInterceptor(Context context) {
        mContext = context;
    }

    /**
     * Headers are copied by position; a later duplicate overwrites the earlier value of the same
     * name.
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
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Empty on entry; only the CandyUtils call fills it, and each entry is appended to the
        // re-targeted request.
        Map<String, String> headers = new HashMap();
        HashMap<String, String> originHeaders = new HashMap<String, String>();
        String userAgent = request.header("User-Agent");
        String contentType = "";
        RequestBody body = request.body();
        // A body media type, when present, wins over the Content-Type header read below.
        if (body != null) {
            MediaType mediatype = body.contentType();
            if (mediatype != null) {
                contentType = mediatype.toString();
            }
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = request.header("Content-Type");
        }
        initOriginalHeaders(originHeaders, request);
        URI candyUri = null;
        byte[] postData;
        // Case-insensitive match, so any spelling of POST or GET takes these branches and every
        // other method falls to the generic processor.
        if (request.method().equalsIgnoreCase("post")) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            postData = buffer.readByteArray();
            candyUri = CandyUtils.candyProcessorPost(mContext, request.uri(), postData, userAgent, contentType,
                    headers, originHeaders, version, filter);
            // The buffered bytes back a new body, so the request forwarded downstream still has
            // content to write.
            request = request.newBuilder().post(RequestBody.create(request.body().contentType(), postData)).build();
        } else if (request.method().equalsIgnoreCase("get")) {
            candyUri = CandyUtils
                    .candyProcessorGet(mContext, request.uri(), userAgent, contentType, headers, version, filter);
        } else {
            byte[] otherData = null;
            // The body is read only if its contentLength is above zero; a zero or unknown (-1)
            // length passes null as the body.
            boolean flag = request.body() != null && request.body().contentLength() > 0 ? true : false;
            if (flag) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                otherData = buffer.readByteArray();
            }
            candyUri = CandyUtils.candyProcessorOther(mContext, request.uri(), otherData, userAgent, contentType,
                    headers, request.method(), originHeaders, version, filter);
        }
        Response response;
        // Null means the processor chose no new target, so the request proceeds with, for POST,
        // only its body rebuilt.
        if (candyUri == null) {
            response = chain.proceed(request);
        } else {
            // toASCIIString percent-encodes non-ASCII characters before the conversion to a URL.
            Request.Builder requestBuilder = request.newBuilder().url(URI.create(candyUri.toASCIIString()).toURL());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            response = chain.proceed(requestBuilder.build());
        }
        return response;
    }
}
