/*
 * Rewrites a retrofit2 request before passing it down the chain. Headers are added, query
 * parameters are appended to the URL string, and extra fields are joined onto the body for
 * form-urlencoded POSTs only. interceptRequest stores the chain's request and the injected data in
 * fields. The three apply steps then each read that field and replace it with a rebuilt request,
 * so each step builds on the previous result and proceed sends the last one.
 */
package com.meituan.android.yoda.model.interceptor;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

final class MTRetrofitInterceptor {

    private Request request;
    private InterceptorHandler.InjectedData data;

    /**
     * Serializes the body into memory and decodes it as UTF-8; if writing fails, the empty string
     * is returned.
     */
    private String bodyToString(RequestBody body) {
        String bodyStr = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            body.writeTo(baos);
            bodyStr = baos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bodyStr;
    }

    private void applyHeaders() {

        if (data.headers.size() > 0) {

            Request.Builder newReqBuilder = request.newBuilder();

            for (Map.Entry<String, String> map : data.headers.entrySet()) {
                newReqBuilder.addHeader(map.getKey(), map.getValue()).build();
            }

            request = newReqBuilder.build();
        }
    }

    private boolean isFormPost(Request request) {
        if (request != null && TextUtils.equals(request.method(), "POST")) {
            RequestBody requestBody = request.body();
            if (requestBody != null) {
                String type = requestBody.contentType();
                if (type != null && type.contains("x-www-form-urlencoded")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void applyQueryParams() {

        if (data.queryParams.size() > 0) {

            String originUrl = request.url();

            if (originUrl != null) {

                final StringBuilder stringBuilder = new StringBuilder(originUrl);

                if (!originUrl.contains("?")) {
                    stringBuilder.append("?");
                } else {
                    if (stringBuilder.lastIndexOf("&") != stringBuilder.length() - 1) {
                        stringBuilder.append("&");
                    }
                }

                for (Map.Entry<String, String> entry : data.queryParams.entrySet()) {
                    stringBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append("&");
                }

                // Drops the '&' left after the last pair.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                Request.Builder newReqBuilder = request.newBuilder();
                request = newReqBuilder.url(stringBuilder.toString()).build();
            }
        }
    }

    private void applyFormParams() {

        if (data.formParams.size() > 0 && isFormPost(request)) {

            FormBody.Builder formBuilder = new FormBody.Builder();

            for (Map.Entry<String, String> map : data.formParams.entrySet()) {
                formBuilder.add(map.getKey(), map.getValue());
            }

            String originBody = bodyToString(request.body());
            // FormBody.Builder encodes the extra fields. The original body is joined with '&' only
            // when it is non-empty, so "a=1" plus {b=2} gives "a=1&b=2", and an empty body gives
            // just "b=2".
            String additionalBody = bodyToString(formBuilder.build());

            final StringBuilder stringBuilder = new StringBuilder(originBody);
            stringBuilder.append(originBody.length() > 0 ? "&" : "").append(additionalBody);

            Request.Builder newReqBuilder = request.newBuilder();
            // The new body is given the form-urlencoded UTF-8 type regardless of the charset the
            // original content type named.
            request =
                    newReqBuilder.body(RequestBodyBuilder.build(stringBuilder.toString().getBytes(), "application/x-www-form-urlencoded;charset=UTF-8")).build();
        }
    }

    RawResponse interceptRequest(com.sankuai.meituan.retrofit2.Interceptor.Chain chain, InterceptorHandler.InjectedData data) throws IOException {

        this.data = data;
        request = chain.request();

        applyHeaders();
        applyQueryParams();
        applyFormParams();

        return chain.proceed(request);
    }
}
