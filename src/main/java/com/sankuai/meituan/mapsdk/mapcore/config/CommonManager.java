/*
 * Fills the caller's parameter map with a metadata value from InnerUtils, the stored uuid and sig,
 * and the current time. It then passes that map to a Retrofit proxy that issues a GET to the
 * config path. config only builds the Call; the caller must execute or enqueue it.
 */
package com.sankuai.meituan.mapsdk.mapcore.config;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.mapcore.network.RetrofitService;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.mapcore.utils.InnerUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

public class CommonManager {

    public static final String KEY = "key";
    public static final String UUID = "uuid";
    public static final String SIG = "sig";
    public static final String TIMESTAMP = "timestamp";

    /**
     * Created once when the class loads, from the shared Retrofit instance, so every config call
     * reuses the same client and interceptors.
     */
    private static final CommonApi SEARCH_API = RetrofitService.INSTANCE.createService(CommonApi.class);

    protected CommonManager() {
    }

    public static Call<BaseBean<Config>> config(@NonNull Context context, @NonNull Map<String, String> params) {
        preInject(context, params);
        return SEARCH_API.config(params);
    }


    /**
     * Writes into the caller's map in place and replaces any entries already under these four
     * names; the timestamp is in milliseconds since the epoch, so each call gives a fresh value.
     */
    protected static void preInject(@NonNull Context context, @NonNull Map<String, String> params){
        MapSDKSharedPreferences preferences = MapSDKSharedPreferences.getInstance(context);
        params.put(KEY, InnerUtils.getMetaDataValue(context));
        params.put(UUID, preferences.getUuid());
        params.put(SIG, preferences.getSig());
        params.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 公共网络请求接口
     */
    interface CommonApi {

        /**
         * 获取配置
         *
         * @param params 请求参数：key、sig、uuid、timestamp
         */
        @GET("config")
        Call<BaseBean<Config>> config(@QueryMap Map<String, String> params);

    }
}
