/*
 * Performs the same header, query and form injection for the nvnetwork Rx chain and returns the
 * Observable from proceed. The request and injected data live in fields set by interceptRequest,
 * and applyHeaders, applyQueryParams and applyFormParams each replace that request with a rebuilt
 * one in turn. Here the body is an InputStream rather than a body object. Form fields are
 * therefore added by reading the stream into a string and supplying a new stream, and this class
 * encodes no field or query value itself.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class NVInterceptor {

    private Request request;
    private InterceptorHandler.InjectedData data;

    NVInterceptor() {
    }

    /**
     * Joins entries as key=value pairs separated by '&'. {a=1, b=2} gives "a=1&b=2" or "b=2&a=1",
     * since HashMap iteration order is unspecified. An empty map gives the empty string.
     */
    private String mapToQueryString(HashMap<String, String> map) {
        String queryString = "";
        final StringBuilder stringBuilder;

        if (map.size() > 0) {
            stringBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                stringBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append("&");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            queryString = stringBuilder.toString();
        }

        return queryString;
    }

    private void applyHeaders() {

        if (data.headers.size() > 0) {

            Request.Builder newReqBuilder = request.newBuilder();

            for (Map.Entry<String, String> map : data.headers.entrySet()) {
                newReqBuilder.addHeaders(map.getKey(), map.getValue());
            }

            request = newReqBuilder.build();
        }
    }

    /**
     * Only a POST (method compared ignoring case) qualifies, and j() and h() must be non-null. It
     * also needs an h() entry keyed "Content-Type" in any case whose value contains the
     * form-urlencoded type.
     */
    private boolean isFormPost(Request request) {
        if (request == null) {
            return false;
        }

        String method = request.method();

        if (!"POST".equalsIgnoreCase(method)) {
            return false;
        }

        String contentType;

        if (request.input() == null || request.headers() == null) {
            return false;
        } else {
            for (Map.Entry<String, String> map : request.headers().entrySet()) {
                // Only form-urlencoded bodies pass this check, so only they receive the "&"-joined
                // fields.
                if (map != null && "Content-Type".equalsIgnoreCase(map.getKey())) {
                    if ((contentType = map.getValue()) != null) {
                        String lowerCaseContentType = contentType.toLowerCase();
                        if (lowerCaseContentType.contains("application/x-www-form-urlencoded")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads as many bytes as the stream reports available and decodes them with the platform
     * default charset; an IOException leaves the result empty.
     */
    private String readBody(Request request) {

        String bodyString = "";
        try {
            InputStream inputStream = request.input();
            byte[] bodyBytes = new byte[inputStream.available()];
            inputStream.read(bodyBytes);
            bodyString = new String(bodyBytes);
        } catch (IOException e) {
            // do nothing
        }

        return bodyString;
    }

    private void applyQueryParams() {

        if (data.queryParams.size() > 0) {

            String originUrl = request.url();

            if (originUrl != null) {

                final StringBuilder stringBuilder = new StringBuilder(originUrl);

                // Same separator rule as the retrofit2 path: add '?' when it is absent, and add
                // '&' unless the URL already ends with one.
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

                stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                Request.Builder newReqBuilder = request.newBuilder();
                request = newReqBuilder.url(stringBuilder.toString()).build();
            }
        }

    }

    private void applyFormParams() {

        if (data.formParams.size() > 0 && isFormPost(request)) {

            String originBody = readBody(request);
            // A body already ending in '&' is joined directly, and anything else gets '&' first;
            // for example, "a=1" and {b=2} give "a=1&b=2".
            String concatPrefix = originBody.endsWith("&") ? "" : "&";
            String additionalBody = mapToQueryString(data.formParams);
            String finalBody = originBody + concatPrefix + additionalBody;

            Request.Builder newReqBuilder = request.newBuilder();
            // Only a new input stream is set on the builder; headers are not touched in this step.
            request =
                    newReqBuilder.input(new ByteArrayInputStream(finalBody.getBytes())).build();
        }
    }

    Observable<Response> interceptRequest(RxInterceptor.RxChain chain, InterceptorHandler.InjectedData data) {

        this.data = data;
        request = chain.request();

        applyHeaders();
        applyQueryParams();
        applyFormParams();

        return chain.proceed(request);
    }
}
