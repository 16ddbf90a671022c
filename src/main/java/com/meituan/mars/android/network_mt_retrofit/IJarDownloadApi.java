/*
 * Declares a single Retrofit GET whose three strings become query parameters. The caller reads the
 * downloaded file from the raw ResponseBody.
 */
package com.meituan.mars.android.network_mt_retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * The megrez library download (the query MegrezFileDownloader.buildDownloadUrl makes).
 */
public interface IJarDownloadApi {
    /**
     * Each argument is sent under the query name in its annotation, not under its Java parameter
     * name.
     */
    @GET("download/locatejar")
    Call<ResponseBody> downloadMegrezJar(@Query("appPackageName") String appName, @Query("locationSDKVersion") String sdkVersion,
                                         @Query("appVersion") String appVersion);
}
