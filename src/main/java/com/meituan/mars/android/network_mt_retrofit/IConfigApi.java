/*
 * Describes one HTTP GET for key-value config as a Retrofit interface. Each argument becomes the
 * query parameter named in its annotation, and the returned Call sends nothing until it is
 * executed or enqueued.
 */
package com.meituan.mars.android.network_mt_retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * The location SDK's key-value config (the query ConfigCenter.buildConfigUrl makes).
 */
public interface IConfigApi {
    @GET("download/api/v1/keyvalue.json")
    Call<ResponseBody> getConfigJson(@Query("appname") String appName, @Query("platform") String platform,
                                     @Query("version") String version, @Query("source_appname") String sourceAppName,
                                     @Query("source_appver") String sourceAppVersion);
}
