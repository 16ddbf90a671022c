/*
 * Fetches a WebView resource again through a shared OkHttp client and wraps the reply as a
 * WebResourceResponse. The client is built once and carries OkAppMockInterceptor, which rewrites
 * requests while the enabled flag is set (DebugMod toggles it).
 */
package com.sankuai.meituan.android.knb.http;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.meituan.metrics.traffic.reflection.OkHttp2Wrapper;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppMockManager {
    public static boolean enabled = false;
    private static volatile OkHttpClient client;

    @TargetApi(21)
    public static WebResourceResponse mockResponse(WebResourceRequest request) throws IOException {
        // WebResourceRequest carries no body, so POST returns null and is not fetched here.
        if ("post".equalsIgnoreCase(request.getMethod())) {
            // 请求不带请求体，POST 请求不做 mock
            return null;
        }
        OkHttpClient client = getClient();
        Headers.Builder headersBuilder = new Headers.Builder();
        if (request.getRequestHeaders() != null) {
            for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        Request okRequest = new Request.Builder().headers(headersBuilder.build())
                .url(request.getUrl().toString()).method(request.getMethod(), null).build();
        // A synchronous call, so this blocks the calling thread until the response arrives or an
        // IOException is thrown.
        Response okResponse = client.newCall(okRequest).execute();
        if (okResponse != null && okResponse.isSuccessful()) {
            Headers headers = okResponse.headers();
            // The charset is always reported as UTF-8, whatever the Content-Type header says.
            String encoding = "UTF-8";
            String key;
            String value;
            String contentType = "text/plain";
            Map<String, String> headerMap = new HashMap<>();
            for (int i = 0, count = headers.size(); i < count; ++i) {
                key = headers.name(i);
                value = headers.value(i);
                if ("Content-Type".equalsIgnoreCase(key) && !TextUtils.isEmpty(value)) {
                    // Keeps only the MIME part: "text/html; charset=gbk" yields "text/html"; with
                    // no header the type stays "text/plain", and a value starting with ";" is kept
                    // whole.
                    int index = value.indexOf(";");
                    contentType = index > 0 ? value.substring(0, index) : value;
                }
                // Repeated header names overwrite each other, so only the last value of each name
                // reaches the map.
                headerMap.put(key, value);
            }

            return new WebResourceResponse(contentType, encoding, okResponse.code(), okResponse.message(),
                    headerMap, okResponse.body().byteStream());
        }
        if (okResponse != null) {
            // For a failed response the body is closed and null returned.
            okResponse.body().close();
        }
        return null;
    }

    public static OkHttpClient getClient() {
        // Double-checked locking on the volatile field, so only one client is created and it is
        // fully set up before being published.
        if (client == null) {
            synchronized (AppMockManager.class) {
                if (client == null) {
                    OkHttpClient temp = new OkHttpClient();
                    OkHttp2Wrapper.wrap(temp);
                    temp.interceptors().add(new OkAppMockInterceptor());
                    client = temp;
                }
            }
        }

        return client;
    }
}
