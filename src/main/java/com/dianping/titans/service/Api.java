/*
 * A retrofit2 interface in which every call takes its full address through @Url. The GETs return a
 * parsed config list or a raw body. The POSTs send a JSONObject body and return either parsed
 * offline bundle data or a raw body.
 */
package com.dianping.titans.service;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import org.json.JSONObject;

import java.util.List;

/**
 * The service worker's requests: configs, resources and offline bundles.
 */
interface Api {

    @GET
    Call<List<ServiceConfig>> getServiceConfig(@Url String url);

    @GET
    Call<ResponseBody> load(@Url String url);

    @POST
    Call<NetResult.OffBundleResult> getOffBundles(@Url String url, @Body JSONObject body);

    @POST
    Call<ResponseBody> postJSON(@Url String url, @Body JSONObject body);
}
