/*
 * Routes each client stack to a fresh helper object and defines the data those helpers inject. A
 * new helper is created on every call because each helper keeps the request being rebuilt, and the
 * data, in instance fields. As a result, no helper is reused across requests here.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.yoda.util.Utils;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

final class InterceptorHandler {

    private InterceptorHandler() {
    }

    static RawResponse interceptRetrofit(com.sankuai.meituan.retrofit2.Interceptor.Chain chain, InjectedData data) throws IOException {
        return new MTRetrofitInterceptor().interceptRequest(chain, data);
    }

    static Response interceptOkHttp(com.squareup.okhttp.Interceptor.Chain chain, InjectedData data) throws IOException {
        return new OkHttpInterceptor().interceptRequest(chain, data);
    }

    static Observable<com.dianping.nvnetwork.Response> interceptRx(RxInterceptor.RxChain chain, InjectedData data) {
        return new NVInterceptor().interceptRequest(chain, data);
    }

    static class InjectedData {
        /**
         * Header keys and values pass through Utils.encodeIfNeeded on both put and putAll.
         * Overriding putAll as well means bulk additions go through putEncoded instead of
         * depending on how HashMap.putAll is implemented. The query and form maps store entries
         * unchanged.
         */
        HashMap<String, String> headers = new HashMap<String, String>() {
            public String putEncoded(String key, String value) {
                return super.put(Utils.encodeIfNeeded(key), Utils.encodeIfNeeded(value));
            }

            @Override
            public String put(String key, String value) {
                return putEncoded(key, value);
            }

            @Override
            public void putAll(Map<? extends String, ? extends String> map) {
                for (Map.Entry<? extends String, ? extends String> entry : map.entrySet()) {
                    putEncoded(entry.getKey(), entry.getValue());
                }
            }
        };
        HashMap<String, String> queryParams = new HashMap<>();
        HashMap<String, String> formParams = new HashMap<>();

    }
}
