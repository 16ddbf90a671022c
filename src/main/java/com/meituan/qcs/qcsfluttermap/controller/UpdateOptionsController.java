/*
 * Applies map-wide options from a Flutter method call: each handleCall passes the call's "options"
 * argument, together with the mapId given to the constructor, to ConvertUtils.applyMapOptions on
 * the wrapped map.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;
import com.meituan.qcs.qcsfluttermap.Logger;

import io.flutter.plugin.common.MethodCall;

/**
 * 地图通用参数设置类
 */
public class UpdateOptionsController extends BaseMapMethodCallController {
    private int mapId;

    public UpdateOptionsController(QcsMap mapProxy, int mapId) {
        super(mapProxy);
        this.mapId = mapId;
    }

    /**
     * 更新地图通用参数设置
     *
     * @param methodCall 地图通用参数设置
     */
    @Override
    public void handleCall(MethodCall methodCall) {
        Logger.logDebug("[UpdateOptionsController] call");
        // 更新地图通用参数设置
        ConvertUtils.applyMapOptions(target, methodCall.argument("options"), mapId);
    }

}
