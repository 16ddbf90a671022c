/*
 * Builds one Retrofit instance over an OkHttp 2 client and exposes one call that fetches SDK info,
 * as SDKInfoNetModel, from a parameter map.
 */
package com.meituan.android.sdkmanager;

import com.meituan.metrics.traffic.reflection.OkHttp2Wrapper;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.squareup.okhttp.OkHttpClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * SDK配置Api
 */
class SDKInfoRetrofit {

    private final static String BASE_URL = "http://sdkmanager.example";
    private static SDKInfoRetrofit instance;
    private Retrofit retrofit;

    /**
     * Synchronized so concurrent first callers share one instance; the client and Retrofit are
     * built only on the first call.
     */
    static synchronized SDKInfoRetrofit getInstance() {
        if (instance == null) {
            instance = new SDKInfoRetrofit();
        }
        return instance;
    }

    private SDKInfoRetrofit() {
        OkHttpClient client = new OkHttpClient();
        OkHttp2Wrapper.wrap(client);
        // Redirects are not followed, and connect and read each time out after 60 seconds.
        client.setFollowRedirects(false);
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        OkHttpCallFactory okHttpCallFactory = OkHttpCallFactory.create(client);
        retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                .callFactory(okHttpCallFactory)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Call<SDKInfoNetModel> getSdkInfo(Map<String, Object> params) {
        // A service proxy is created on every call; the returned Call is not run here, so the
        // caller must execute or enqueue it.
        return retrofit.create(SDKInfoService.class).
                getSDKManageResult(params);
    }
}
