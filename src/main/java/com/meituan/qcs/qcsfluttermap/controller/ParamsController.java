/*
 * Applies the map settings given as a single parameter to the wrapped map through
 * ConvertUtils.applyMapOptions, tagged with the mapId passed to the constructor; a null parameter
 * is ignored.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;
import com.meituan.qcs.qcsfluttermap.Logger;

/**
 * 地图属性参数设置类
 */
public class ParamsController extends BaseMapController<Object> {
    private int mapId;

    public ParamsController(QcsMap mapProxy, int mapId) {
        super(mapProxy);
        this.mapId = mapId;
    }

    /**
     * 初始化地图属性参数
     *
     * @param param 地图属性设置参数
     */
    @Override
    public void handleCall(Object param) {
        Logger.logDebug("[ParamsController] call");

        // 初始化地图属性参数
        if (null != param) {
            ConvertUtils.applyMapOptions(target, param, mapId);
        }
    }

}
