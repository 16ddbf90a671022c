/*
 * Converts a screen point from the call's point argument to a map coordinate through the map's
 * projection. The coordinate is kept as a JSON string, so getResult is meaningful only after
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
 * y 点转换 ll
 */
public class GetFromScreenLocation extends BaseMapMethodCallController {

    String result;

    public GetFromScreenLocation(QcsMap params) {
        super(params);
    }

    @Override
    public void handleCall(MethodCall call) {
        Logger.logDebug("[GetFromScreenLocation] call");

        // Reset first, so an unparsable point, a missing projection or a null JSON conversion
        // leaves getResult returning null rather than the previous call's answer.
        result = null;

        Object tObj = call.argument("point");

        Point point = ConvertUtils.toPoint(tObj);

        if (point == null) {
            return;
        }

        Projection projection = target.getProjection();
        if (projection != null) {
            // The coordinate goes to latLngToJson unchecked; a null result from it leaves result
            // null.
            LatLng latLng = projection.fromScreenLocation(point);

            JSONObject jsonObject = ConvertUtils.latLngToJson(latLng);
            if (jsonObject != null) {
                result = jsonObject.toString();
            }
        }

        Logger.logDebug("[GetFromScreenLocation] call mResult: " + result);
    }

    @Override
    public Object getResult() {
        return result;
    }
}
