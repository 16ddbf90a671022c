/*
 * Reads the visible region from the map's projection and keeps its lat/lng bounds as a JSON string
 * for getResult, which is meaningful only after handleCall.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.Projection;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.interfaces.VisibleRegion;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;
import com.meituan.qcs.qcsfluttermap.Logger;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

/**
 * 获取可视区域控制器
 */
public class GetVisibleRegionController extends BaseMapMethodCallController {

    String result;

    public GetVisibleRegionController(QcsMap params) {
        super(params);
    }

    @Override
    public void handleCall(MethodCall call) {
        Logger.logDebug("[GetMapCenterController] call");

        // Reset first, so a missing projection, a missing region or a null JSON conversion leaves
        // getResult returning null rather than the previous bounds.
        result = null;

        Projection projection = target.getProjection();
        if (projection != null) {
            VisibleRegion visibleRegion = projection.getVisibleRegion();
            if (visibleRegion != null) {
                // Only the region's getLatLngBounds value is converted and sent.
                JSONObject jsonObject = ConvertUtils.boundsToJson(visibleRegion.getLatLngBounds());
                if (jsonObject != null) {
                    result = jsonObject.toString();
                }
            }
        }

        Logger.logDebug("[GetMapCenterController] call mResult: " + result);
    }

    @Override
    public Object getResult() {
        return result;
    }
}
