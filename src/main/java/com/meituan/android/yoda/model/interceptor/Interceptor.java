/*
 * Adds fixed headers, query parameters and form fields to outgoing requests on three client
 * stacks. The three intercept overloads serve the Rx-based nvnetwork chain, the retrofit2 chain
 * and the OkHttp chain, and each hands its chain plus the single shared InjectedData to
 * InterceptorHandler. The private constructor leaves Builder as the way to get an instance, and
 * its add methods fill that data before build returns it.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import rx.Observable;

public final class Interceptor implements RxInterceptor, com.sankuai.meituan.retrofit2.Interceptor,
        com.squareup.okhttp.Interceptor {

    /**
     * One store per Interceptor, read on every request by each of the three client stacks; Builder
     * writes into it directly.
     */
    private InterceptorHandler.InjectedData data = new InterceptorHandler.InjectedData();

    private Interceptor() {
    }

    @Override
    public RawResponse intercept(com.sankuai.meituan.retrofit2.Interceptor.Chain chain) throws IOException {
        return InterceptorHandler.interceptRetrofit(chain, data);
    }

    @Override
    public Response intercept(com.squareup.okhttp.Interceptor.Chain chain) throws IOException {
        return InterceptorHandler.interceptOkHttp(chain, data);
    }

    @Override
    public Observable<com.dianping.nvnetwork.Response> intercept(RxChain chain) {
        return InterceptorHandler.interceptRx(chain, data);
    }

    public static class Builder {

        /**
         * build returns this same object rather than a copy, so add calls made after build still
         * change what the built interceptor injects.
         */
        Interceptor interceptor;

        public Builder() {
            interceptor = new Interceptor();
        }

        public Builder addHeader(String key, String value) {
            interceptor.data.headers.put(key, value);
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            interceptor.data.headers.putAll(headers);
            return this;
        }

        public Interceptor build() {
            return interceptor;
        }

        public Builder addQueryParam(String key, String value) {
            interceptor.data.queryParams.put(key, value);
            return this;
        }

        public Builder addQueryParams(Map<String, String> queryParams) {
            interceptor.data.queryParams.putAll(queryParams);
            return this;
        }

        public Builder addFormParam(String key, String value) {
            interceptor.data.formParams.put(key, value);
            return this;
        }

        public Builder addFormParams(Map<String, String> formParams) {
            interceptor.data.formParams.putAll(formParams);
            return this;
        }
    }
}
