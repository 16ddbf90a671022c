/*
 * Moves the map camera to the update built from the call's cameraUpdate argument. When
 * ConvertUtils yields null, the call does nothing.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.CameraUpdate;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.qcsfluttermap.ConvertUtils;

import io.flutter.plugin.common.MethodCall;

/**
 * 相机更新控制器
 */
public class CameraMoveController extends BaseMapMethodCallController {
    public CameraMoveController(QcsMap qcsMap) {
        super(qcsMap);
    }

    @Override
    public void handleCall(MethodCall call) {
        Object tObj = call.argument("cameraUpdate");

        CameraUpdate cameraUpdate = ConvertUtils.toCameraUpdate(tObj);

        if (cameraUpdate != null) {
            // Differs from CameraAnimController only in calling moveCamera instead of
            // animateCamera.
            target.moveCamera(cameraUpdate);
        }
    }
}
