/*
 * Converts a map coordinate from the call's latLng argument to a screen point through the map's
 * projection. The point is kept as a JSON string, so getResult is meaningful only after
 * handleCall.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import android.graphics.Point;

import com.meituan.qcs.android.map.interfaces.Projection;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;
import com.meituan.qcs.qcsfluttermap.Logger;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;

/**
 * ll 点转换 y
 */
public class GetToScreenLocation extends BaseMapMethodCallController {

    String result;

    public GetToScreenLocation(QcsMap params) {
        super(params);
    }

    @Override
    public void handleCall(MethodCall call) {
        Logger.logDebug("[GetToScreenLocation] call");

        // Reset first, so an unparsable coordinate, a missing projection or a null JSON conversion
        // leaves getResult returning null rather than the previous call's answer.
        result = null;

        Object tObj = call.argument("latLng");

        LatLng latLng = ConvertUtils.toLatLng(tObj);

        if (latLng == null) {
            return;
        }

        Projection projection = target.getProjection();
        if (projection != null) {
            // The point goes to pointToJson unchecked; a null result from it leaves result null.
            Point point = projection.toScreenLocation(latLng);

            JSONObject jsonObject = ConvertUtils.pointToJson(point);
            if (jsonObject != null) {
                result = jsonObject.toString();
            }
        }

        Logger.logDebug("[GetToScreenLocation] call mResult: " + result);
    }

    @Override
    public Object getResult() {
        return result;
    }
}
