/*
 * Keeps process-wide map SDK settings in static fields: the provider map type and a weak reference
 * to the context. initialize sets both, starts monitoring and stores uuid and token. It clears the
 * cached server config when the manifest's app key has changed, then fetches the config
 * asynchronously and caches it as JSON in shared preferences, where SpecialMapAdapter reads it.
 * getMapType returns -1 until setMapType or initialize runs.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.sankuai.meituan.mapsdk.mapcore.area.Area;
import com.sankuai.meituan.mapsdk.mapcore.config.BaseBean;
import com.sankuai.meituan.mapsdk.mapcore.config.CommonManager;
import com.sankuai.meituan.mapsdk.mapcore.config.Config;
import com.sankuai.meituan.mapsdk.mapcore.network.DefaultMonitorService;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.mapcore.utils.InnerUtils;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.mapcore.utils.MTMapException;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * MapSDK sdk初始化相关。
 */
public final class MapsInitializer {

    /**
     * Provider ids that SpecialMapAdapter matches when it chooses an adapter class.
     */
    public static final int MAP_TYPE_GAODE = 0;
    public static final int MAP_TYPE_TENCENT = 1;
    public static final int MAP_TYPE_BAIDU = 2;

    @IntDef({MAP_TYPE_TENCENT, MAP_TYPE_BAIDU, MAP_TYPE_GAODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MapType {
    }

    /**
     * Held weakly, so getContext can return null once the context is collected.
     */
    private static WeakReference<Context> contextRef;
    /**
     * 地图类型
     */
    private static int mapType = -1;

    private MapsInitializer() {

    }

    public static Context getContext() {
        // Call only after initialize; before it, contextRef is null.
        return contextRef.get();
    }

    /**
     * 设置地图类型
     *
     * @param mapType
     */
    public static void setMapType(int mapType) {
        MapsInitializer.mapType = mapType;
    }

    /**
     * 初始化
     *
     * @param mapType 地图类型
     */
    public static void initialize(@NonNull Context context, @MapType int mapType, @NonNull int env, @NonNull String uuid, String token) {
        MapsInitializer.mapType = mapType;
        contextRef = new WeakReference<Context>(context);
        Context ctx = contextRef.get();
        if (ctx == null) {
            return;
        }

        DefaultMonitorService.init(ctx, env);
        // Runs after monitoring is set up and before Area.init. It also starts the config request.
        storeSettings(ctx, uuid, token);
        Area.init(ctx);
    }

    /**
     * 请求服务端动态配置
     *
     * @param context
     */
    private static void requestConfig(final Context context, final String uuid) {
        // Sends an empty parameter map; enqueue returns at once and the callbacks run later.
        Call<BaseBean<Config>> call = CommonManager.config(context, new HashMap<>());

        call.enqueue(new Callback<BaseBean<Config>>() {
            @Override
            public void onFailure(Call<BaseBean<Config>> call, Throwable t) {
                LogUtil.warn(new MTMapException(t.getMessage()).toString());
            }

            @Override
            public void onResponse(Call<BaseBean<Config>> call, Response<BaseBean<Config>> response) {
                BaseBean<Config> msg = response.body();
                if (null != msg) {
                    Config result = msg.getResult();
                    LogUtil.debug("get config");
                    // The config is cached only when it names an adapter with a non-empty uuid
                    // list and a command. Otherwise the earlier cache, possibly emptied by
                    // storeSettings, stays.
                    if (null != result && null != result.getAdapter()
                            && null != result.getAdapter().getUuids() && result.getAdapter().getUuids().size() != 0
                            && null != result.getAdapter().getCommand()) {
                        String data = new Gson().toJson(result);
                        LogUtil.debug(data);
                        MapSDKSharedPreferences.getInstance(context).setMapConfig(data);
                    }
                }
            }
        });
    }

    /**
     * 存储配置
     */
    private static void storeSettings(@NonNull Context ctx,
                                      @NonNull String uuid, String token) {
        MapSDKSharedPreferences mapSDKSharedPreferences = MapSDKSharedPreferences.getInstance(ctx);
        String previousAppKey = mapSDKSharedPreferences.getMapKey();
        String appKey = InnerUtils.getMetaDataValue(ctx);
        // A new app key empties the cached config so that a config fetched under another key is
        // not used, then records the new key.
        if (!appKey.equals(previousAppKey)) {
            mapSDKSharedPreferences.setMapConfig("");
            mapSDKSharedPreferences.setMapKey(appKey);
        }
        mapSDKSharedPreferences.setUuid(uuid);
        mapSDKSharedPreferences.setSig(token);
        // Runs on every storeSettings call, so each initialize fetches a fresh config.
        requestConfig(ctx, uuid);
    }

    public static int getMapType() {
        return mapType;
    }
}
