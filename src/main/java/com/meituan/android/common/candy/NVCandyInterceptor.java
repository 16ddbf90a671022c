/*
 * Interceptor for the nvnetwork stack that collects User-Agent and Content-Type from the request
 * headers and calls the CandyUtils processor matching the HTTP method. It reads the body stream
 * into bytes for POST, and for other methods that declare a positive Content-Length. Reading
 * consumes the request's input stream, so the request is rebuilt with a fresh stream over the same
 * bytes before it is forwarded. A non-null URI from the processor redirects the request there with
 * the processor's headers added. An IOException is returned as a response with status code -1
 * carrying the exception instead of being thrown.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.sankuai.meituan.retrofit2.HttpUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

public class NVCandyInterceptor implements Interceptor {

    /**
     * Stays null when the constructor receives null, in which case the processors are called with
     * a null context.
     */
    private Context mContext = null;

    public NVCandyInterceptor(Context context) {
        if(context != null) {
            mContext = context;
        }
    }

    @Override
    public Response intercept(Chain chain) {
        try {
            Request request = chain.request();
            Map<String, String> headers = new HashMap<String, String>();
            HashMap<String, String> originHeaders = request.headers();
            String userAgent = request.headers().get("User-Agent");
            String contentType = request.headers().get("Content-Type");
            URI candyUri = null;
            // The URL string is parsed through retrofit2's HttpUrl to obtain the java.net.URI the
            // processors take.
            URI uri = HttpUrl.parse(request.url()).uri();
            if (request.method().equalsIgnoreCase("post")) {
                Buffer buffer = new Buffer();
                // Drains the request input stream into an okio Buffer; the stream cannot be read a
                // second time, hence the rebuild below.
                buffer.readFrom(request.input());
                byte[] postData = buffer.readByteArray();
                candyUri = CandyUtils.candyProcessorPost(mContext, uri, postData, userAgent, contentType, headers,
                        originHeaders);
                Request.Builder requestBuilder = request.newBuilder();
                // Gives the forwarded request a new stream over the same bytes, since the original
                // was consumed above.
                requestBuilder.input(new ByteArrayInputStream(postData));
                request = requestBuilder.build();
            } else if (request.method().equalsIgnoreCase("get")) {
                candyUri = CandyUtils.candyProcessorGet(mContext, uri, userAgent, contentType, headers);
            } else {
                byte[] otherData = null;
                boolean isUseBody = false;
                // The body is read only when this header parses to a value above zero; a missing,
                // empty or zero header leaves otherData null, and so does a non-numeric one such
                // as "abc", whose NumberFormatException is ignored.
                String contentlength = request.headers().get("Content-Length");
                if (!TextUtils.isEmpty(contentlength)) {
                    try {
                        long len = Long.parseLong(contentlength);
                        if (len > 0L) {
                            isUseBody = true;
                        }
                    } catch (NumberFormatException nfe) {
                        // ignore
                    }
                }
                if(isUseBody) {
                    Buffer buffer = new Buffer();
                    buffer.readFrom(request.input());
                    otherData = buffer.readByteArray();

                    Request.Builder requestBuilder = request.newBuilder();
                    // Same replay as for POST: the consumed stream is replaced by one over the
                    // captured bytes.
                    requestBuilder.input(new ByteArrayInputStream(otherData));
                    request = requestBuilder.build();
                }
                candyUri = CandyUtils.candyProcessorOther(mContext, uri, otherData, userAgent, contentType, headers,
                        request.method(), originHeaders);
            }
            Response response;
            if (candyUri == null) {
                response = chain.proceed(request);
            } else {
                Request.Builder requestBuilder = request.newBuilder();
                // Round-trips through URI and URL to build the string; toURL can throw
                // MalformedURLException, an IOException, which the catch below turns into an error
                // response.
                requestBuilder.url(URI.create(candyUri.toASCIIString()).toURL().toString());
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // Called once per entry the processor placed in the map.
                    requestBuilder.addHeaders(entry.getKey(), entry.getValue());
                }
                response = chain.proceed(requestBuilder.build());
            }
            return response;
        } catch (IOException e) {
            // Failures are reported as a built response rather than thrown, since this intercept
            // declares no checked exception.
            return new Response.Builder().statusCode(-1).error(e).build();
        }
    }
}
