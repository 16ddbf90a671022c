/*
 * OkHttp interceptor that, while AppMockManager.enabled is set, redirects each request to the mock
 * host and carries the original host, scheme and port in headers; when the flag is off the request
 * passes through unchanged.
 */
package com.sankuai.meituan.android.knb.http;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkAppMockInterceptor implements Interceptor {
    static final String ORIGIN_HOST_HEADER = "MKOriginHost";
    private static final String APP_MOCK_HOST = "mock.example";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        if (AppMockManager.enabled) {
            HttpUrl baseUrl = origin.httpUrl();
            // baseUrl keeps the original host but gains the uuid query parameter, so the headers
            // below describe the original target.
            baseUrl = baseUrl.newBuilder().setQueryParameter("uuid",
                    KNBWebManager.getEnvironment().getUuid()).build();
            HttpUrl url = baseUrl.newBuilder().host(APP_MOCK_HOST).build();
            Request.Builder requestBuilder = origin.newBuilder().url(url).addHeader(ORIGIN_HOST_HEADER,
                    baseUrl.host()).addHeader("MKScheme", baseUrl.scheme()).addHeader(
                    "MKTunnelType", "http").addHeader("MKAppID", "10");
            // The port header is added only for non-default ports, e.g. 8080 on http but not 80 or
            // 443 on https.
            if (baseUrl.port() != HttpUrl.defaultPort(baseUrl.scheme())) {
                requestBuilder.addHeader("MKOriginPort", baseUrl.port() + "");
            }
            // Only URLs containing this marker also get the mkunionid header, and only when the
            // uuid is non-empty.
            if (baseUrl.url().toString().contains("report.example")) {
                String unionId = KNBWebManager.getEnvironment().getUuid();
                if (!TextUtils.isEmpty(unionId)) {
                    requestBuilder.addHeader("mkunionid", unionId);
                }
            }
            origin = requestBuilder.build();
        }
        return chain.proceed(origin);
    }
}
