/*
 * Declares the two POST requests used to upload reports. Each takes its full target address
 * through @Url together with a raw request body, and each sends headers for a UTF-8 charset and
 * gzip content encoding.
 */
package com.meituan.metrics.net.retrofit;

import com.meituan.metrics.net.report.ReportResponse;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.http.AUTODOWNGRADE;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

public interface MetricsRetrofitService {

    @AUTODOWNGRADE
    @POST
    @Headers({"Accept-Charset: UTF-8", "Content-Encoding: gzip"})
    Call<ReportResponse> postMetricsData(@Url String url, @Body RequestBody body);

    @POST
    @Headers({"Accept-Charset: UTF-8", "Content-Encoding: gzip"})
    Call<ReportResponse> postCrashData(@Url String url, @Body RequestBody body);
}
