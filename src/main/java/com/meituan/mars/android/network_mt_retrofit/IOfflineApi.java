/*
 * Three Retrofit calls: two GETs to the same station path that differ only in their query
 * parameters, and one POST of a prepared body.
 */
package com.meituan.mars.android.network_mt_retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * Offline location data (the station query the downloaders make) and the offline log upload.
 */
public interface IOfflineApi {
    /**
     * The variant without a user: no userid or enableuserid parameter is sent.
     */
    @GET("locate/v2/sdk/station")
    Call<ResponseBody> requestOfflineData(@Query("location") String location, @Query("type") int type,
                                          @Query("traintime") String trainTime, @Query("client_source") String clientSource);

    /**
     * Same path, with the user id and a flag added. Retrofit sends the boolean query value as the
     * text true or false.
     */
    @GET("locate/v2/sdk/station")
    Call<ResponseBody> requestOfflineUserData(@Query("location") String location, @Query("type") int type,
                                              @Query("userid") String userId, @Query("traintime") String trainTime,
                                              @Query("enableuserid") boolean enableUserId);

    /**
     * This posts to the same path as ILocateApi.send2ErrorLog.
     */
    @POST("locate/v2/sdk/error")
    Call<ResponseBody> uploadOfflineLog(@Body RequestBody body);
}
