/*
 * Reads the center of the map's visible area and keeps it as a JSON string for getResult, which is
 * meaningful only after handleCall.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;
import com.meituan.qcs.qcsfluttermap.Logger;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

/**
 * 获取地图可视区域中心控制器
 */
public class GetMapCenterController extends BaseMapMethodCallController {

    String result;

    public GetMapCenterController(QcsMap params) {
        super(params);
    }

    @Override
    public void handleCall(MethodCall call) {
        Logger.logDebug("[GetMapCenterController] call");

        // Reset first, so a null conversion from latLngToJson yields null rather than the previous
        // center.
        result = null;

        LatLng latLng = target.getMapCenter();

        JSONObject jsonObject = ConvertUtils.latLngToJson(latLng);
        if (jsonObject != null) {
            result = jsonObject.toString();
        }

        Logger.logDebug("[GetMapCenterController] call mResult: " + result);
    }

    @Override
    public Object getResult() {
        return result;
    }
}
