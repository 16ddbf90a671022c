/*
 * Four Retrofit POST calls. Each sends a RequestBody the caller has already built and returns the
 * ResponseBody unparsed.
 */
package com.meituan.mars.android.network_mt_retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * The location server's calls: collector records, error logs and network (gears) location.
 */
public interface ILocateApi {
    /**
     * The body is sent as built, with no query parameters.
     */
    @POST("locate/v2/sdk/locationreport")
    Call<ResponseBody> reportCollectorrecord(@Body RequestBody body);

    /**
     * This uses the same path as IOfflineApi.uploadOfflineLog.
     */
    @POST("locate/v2/sdk/error")
    Call<ResponseBody> send2ErrorLog(@Body RequestBody body);

    /**
     * This differs from the plain variant only in its path. Nothing here compresses the body, so
     * the caller must supply gzipped bytes.
     */
    @POST("locate/v2/sdk/loc/gzipped")
    Call<ResponseBody> sendGearsRequestWithGzipped(@Body RequestBody body, @Query("platform") String platform, @Query("info") String info);

    @POST("locate/v2/sdk/loc")
    Call<ResponseBody> sendGearsRequestWithPlain(@Body RequestBody body, @Query("platform") String platform, @Query("info") String info);
}
