/*
 * Chooses the provider adapter for a map type and creates it by reflection. initDelegate reads the
 * config JSON cached by MapsInitializer; its command intent can replace the requested type before
 * the type is mapped to a Tencent, Baidu or Gaode adapter class. An unknown type or an adapter
 * module that is not present ends in an exception.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.google.gson.Gson;
import com.sankuai.meituan.mapsdk.mapcore.config.Adapter;
import com.sankuai.meituan.mapsdk.mapcore.config.Command;
import com.sankuai.meituan.mapsdk.mapcore.config.Config;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.mapcore.utils.Reflection;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapAdapter;

/**
 * 根据MapType返回地图的Delegate
 */
class SpecialMapAdapter extends BaseMapAdapter {

    SpecialMapAdapter(int mapType) {
        this.mapType = mapType;
    }

    /**
     * 根据地图类型通过反射创建地图代理
     */
    @Override
    protected void initDelegate() {
        String className;
        MapSDKSharedPreferences mapSDKSharedPreferences = MapSDKSharedPreferences.getInstance(context);
        String data = mapSDKSharedPreferences.getMapConfig();
        // Gson gives null for empty or null text, so a missing cache falls back to an empty Config
        // with no intent.
        Config config = new Gson().fromJson(data, Config.class);
        if (null == config) {
            config = new Config();
        }
        Adapter adapter = config.getAdapter();
        Command command = null == adapter ? null : adapter.getCommand();
        int intent = null == command ? -1 : command.getIntent();
        // Intent 1 is only possible when adapter is non-null, because command comes from it.
        if (intent == 1) {
            int realMapType = adapter.getRealMapType(mapSDKSharedPreferences.getUuid());
            // Integer.MIN_VALUE means the config has no type for this uuid, and the requested type
            // is kept.
            mapType = realMapType == Integer.MIN_VALUE ? mapType : realMapType;
        } else if (intent == 11) {
            // Intent 11 turns type 0 (Gaode) into Tencent and keeps other types. For example, 0
            // becomes 1 and TencentMapAdapter is created.
            mapType = mapType == 0 ? MapsInitializer.MAP_TYPE_TENCENT : mapType;
        } else {
            LogUtil.warn("intent = " + intent + " , Sp Adapter can't finger out real intent that decide current mapType is " + mapType);
        }

        if (mapType == MapsInitializer.MAP_TYPE_TENCENT) {
            className = "com.sankuai.meituan.mapsdk.tencentadapter.TencentMapAdapter";
            delegate = (IMapAdapter) Reflection.createInstance(className);
        } else if (mapType == MapsInitializer.MAP_TYPE_BAIDU) {
            className = "com.sankuai.meituan.mapsdk.baiduadapter.BaiduMapAdapter";
            delegate = (IMapAdapter) Reflection.createInstance(className);
        } else if (mapType == MapsInitializer.MAP_TYPE_GAODE) {
            className = "com.sankuai.meituan.mapsdk.gaodeadapter.GaodeMapAdapter";
            delegate = (IMapAdapter) Reflection.createInstance(className);
        } else {
            throw new IllegalStateException("地图类型错误，请检查请检查config地图类型，或地图SDK是否正确初始化。 mapType="+mapType);
        }
        // Reflection gives null when the adapter class cannot be created, for example when its
        // module is absent.
        if (delegate == null) {
            throw new IllegalArgumentException("please check target module exist");
        }
    }
}
