/*
 * Posts crash and metrics report bodies through one process-wide Retrofit client and returns
 * unexecuted calls that Gson decodes into ReportResponse. Each post method reads its target
 * address from a system property at call time and falls back to a constant when the property is
 * not set. That address is passed as an absolute @Url and replaces the base URL.
 */
package com.meituan.metrics.net.retrofit;

import com.meituan.metrics.net.report.ReportResponse;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.Body;

public class MetricsRetrofit {

    private static final String BASE_URL = "https://report.example/";
    private static final String CRASH_URL = "https://crash-report.example/data/collect.json";
    private static volatile MetricsRetrofit instance = null;

    private Retrofit retrofit;

    public static MetricsRetrofit getInstance() {
        if (instance == null) {
            synchronized (MetricsRetrofit.class) {
                if (instance == null) {
                    instance = new MetricsRetrofit();
                }
            }
        }
        return instance;
    }

    /**
     * Captures the call factory only once, so a custom factory set later through
     * MetricsCallFactory does not reach this singleton.
     */
    private MetricsRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callFactory(MetricsCallFactory.getCallFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Because the property is read on every call, changing it redirects later crash posts without
     * rebuilding the client.
     */
    public Call<ReportResponse> postCrashData(@Body RequestBody body) {
        MetricsRetrofitService metricsRetrofitService = retrofit.create(MetricsRetrofitService.class);
        // The setting "metrics.crash.url" names another address.
        return metricsRetrofitService.postCrashData(System.getProperty("metrics.crash.url", CRASH_URL), body);
    }

    public Call<ReportResponse> postMetricsData(@Body RequestBody body) {
        MetricsRetrofitService metricsRetrofitService = retrofit.create(MetricsRetrofitService.class);
        // Metrics are posted to BASE_URL itself as an absolute @Url, unless the setting
        // "metrics.report.url" names another address.
        return metricsRetrofitService.postMetricsData(System.getProperty("metrics.report.url", BASE_URL), body);
    }
}
