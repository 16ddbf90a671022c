package com.meituan.metrics.net.retrofit;

import com.meituan.metrics.config.MetricsRemoteConfig;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

/**
 * The remote config of metrics, fetched from the config address itself with the caller's query.
 */
public interface MetricsConfigRetrofitService {

    @GET
    Call<MetricsRemoteConfig> getConfig(@QueryMap Map<String, String> query);
}
