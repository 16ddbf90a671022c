/*
 * Reads the map's scale per pixel and keeps it for getResult as a JSON string with one key, meter;
 * for example, 2.5 gives {"meter":2.5}.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.qcsfluttermap.Logger;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取单位像素的地图尺度
 */
public class GetScalePerPixelController extends BaseMapMethodCallController {

    String result;

    public GetScalePerPixelController(QcsMap params) {
        super(params);
    }

    @Override
    public void handleCall(MethodCall call) {
        Logger.logDebug("[GetScalePerPixelController] call");

        result = null;

        double scalePerPixel = target.getScalePerPixel();

        JSONObject jsonObject = new JSONObject();
        // JSONObject.put rejects NaN and infinite doubles with JSONException; result then stays
        // null after the reset above.
        try {
            jsonObject.put("meter",scalePerPixel);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.logDebug("[GetScalePerPixelController] call mResult: " + result);
    }

    @Override
    public Object getResult() {
        return result;
    }
}
