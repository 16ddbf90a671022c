/*
 * Declares a single Retrofit GET that sends a coordinate pair and returns the raw, undecoded
 * response body.
 */
package com.meituan.mars.android.network_mt_retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * Reverse geocoding of a position.
 */
public interface IGeocoderApi {
    /**
     * The path is relative, so the host comes from whatever Retrofit instance builds this
     * interface. isGd is sent unchanged as an integer query value.
     */
    @GET("locate/v2/sdk/regeo")
    Call<ResponseBody> send(@Query("lat") double latitude, @Query("lng") double longitude, @Query("isgd") int isGd);
}
