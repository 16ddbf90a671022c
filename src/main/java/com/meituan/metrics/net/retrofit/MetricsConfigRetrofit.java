/*
 * Builds one process-wide Retrofit client for the remote metrics configuration and turns a query
 * map into a call whose response body Gson converts into MetricsRemoteConfig. The client takes
 * whatever MetricsCallFactory returns when the singleton is first created.
 */
package com.meituan.metrics.net.retrofit;

import com.meituan.metrics.config.MetricsRemoteConfig;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.util.Map;

/**
 * Description: 远程配置
 */

public class MetricsConfigRetrofit {

    private static final String BASE_URL = "https://metrics-config.example/";
    private static volatile MetricsConfigRetrofit instance = null;

    private Retrofit retrofit;

    /**
     * The instance is checked before and after taking the class lock, so only one client is
     * created even when threads race on first use.
     */
    public static MetricsConfigRetrofit getInstance() {
        if (instance == null) {
            synchronized (MetricsConfigRetrofit.class) {
                if (instance == null) {
                    instance = new MetricsConfigRetrofit();
                }
            }
        }
        return instance;
    }

    private MetricsConfigRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callFactory(MetricsCallFactory.getCallFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * A fresh service proxy is created on each call, and the returned call has not been executed
     * yet, so the caller must run it.
     */
    public Call<MetricsRemoteConfig> fetchConfig(Map<String, String> query) {
        MetricsConfigRetrofitService configService = retrofit.create(MetricsConfigRetrofitService.class);
        Call<MetricsRemoteConfig> call = configService.getConfig(query);
        return call;
    }
}
