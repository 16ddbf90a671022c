/*
 * Does the header, query and form injection for an OkHttp chain, relying on OkHttp's own builders.
 * HttpUrl.Builder adds the query parameters and FormEncodingBuilder encodes the form fields.
 * interceptRequest sets the request and data fields, the apply steps replace the request one after
 * another, and proceed sends the final result.
 */
package com.meituan.android.yoda.model.interceptor;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import okio.Buffer;

final class OkHttpInterceptor {

    private Request request;
    private InterceptorHandler.InjectedData data;

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8. A null body or a write
     * failure yields the empty string, which the form step treats as nothing to join.
     */
    private String bodyToString(RequestBody body) {
        try {
            final Buffer buffer = new Buffer();
            if (body != null) {
                body.writeTo(buffer);
            } else {
                return "";
            }
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }
    }

    private void applyHeaders() {

        if (data.headers.size() > 0) {

            Request.Builder newReqBuilder = request.newBuilder();

            for (Map.Entry<String, String> map : data.headers.entrySet()) {
                newReqBuilder.addHeader(map.getKey(), map.getValue());
            }

            request = newReqBuilder.build();
        }
    }

    /**
     * The method must equal "POST" exactly, but the media subtype is lowercased before comparison,
     * so "application/X-WWW-Form-Urlencoded" still counts.
     */
    private boolean isFormPost(Request request) {
        if (request != null && TextUtils.equals(request.method(), "POST")) {
            RequestBody requestBody = request.body();
            if (requestBody != null) {
                MediaType type = requestBody.contentType();
                if (type != null && type.subtype() != null && TextUtils.equals(type.subtype().toLowerCase(),
                        "x-www-form-urlencoded")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void applyQueryParams() {
        if (data.queryParams.size() > 0) {

            // addQueryParameter encodes each key and value and places the '?' and '&' separators
            // itself, unlike the string appending in the other two paths.
            HttpUrl.Builder httpUrlBuilder = request.httpUrl().newBuilder();

            for (Map.Entry<String, String> entry : data.queryParams.entrySet()) {
                httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            request = request.newBuilder().url(httpUrlBuilder.build()).build();
        }
    }

    private void applyFormParams() {

        if (data.formParams.size() > 0 && isFormPost(request)) {

            FormEncodingBuilder formBuilder = new FormEncodingBuilder();

            for (Map.Entry<String, String> map : data.formParams.entrySet()) {
                formBuilder.add(map.getKey(), map.getValue());
            }

            String originBody = bodyToString(request.body());
            String additionalBody = bodyToString(formBuilder.build());

            StringBuilder stringBuilder = new StringBuilder(originBody);
            // Joins with '&' only when the original body is non-empty: "a=1" plus {b=2} gives
            // "a=1&b=2".
            stringBuilder.append(originBody.length() > 0 ? "&" : "").append(additionalBody);

            // post() replaces the body and sets the method to POST, which isFormPost has already
            // required.
            request = request.newBuilder().post(RequestBody.create(MediaType.parse(
                    "application/x-www-form-urlencoded;charset=UTF-8"), stringBuilder.toString())).build();
        }
    }

    Response interceptRequest(com.squareup.okhttp.Interceptor.Chain chain, InterceptorHandler.InjectedData data) throws IOException {

        this.data = data;
        request = chain.request();

        applyHeaders();
        applyQueryParams();
        applyFormParams();

        return chain.proceed(request);
    }

}
