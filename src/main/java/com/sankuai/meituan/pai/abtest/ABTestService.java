/*
 * Declares two GET endpoints, relative to the Retrofit base URL, each mapping its arguments to the
 * named query parameters.
 */
package com.sankuai.meituan.pai.abtest;

import com.sankuai.meituan.pai.abtest.mode.ABTestResponseBody;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * Implemented by Retrofit.create; the returned Call does nothing until the caller executes or
 * enqueues it.
 */
interface ABTestService {

    /**
     * 请求全部策略数据
     */
    @GET("v1/getAllStrategys")
    Call<ABTestResponseBody> getAllStrategys(@Query("platform") String platform, @Query("app") String app,
                                             @Query("uuid") String uuid, @Query("ci") String ci, @Query("version_name") String version_name);

    /**
     * 请求某些特定层的数据
     */
    @GET("v1/getStrategiesByClient")
    Call<ABTestResponseBody> getStrategiesByClient(@Query("platform") String platform, @Query("app") String app,
                                                   @Query("layerIds") String layerIds, @Query("uuid") String uuid, @Query("ci") String ci, @Query("version_name") String version_name);
}
