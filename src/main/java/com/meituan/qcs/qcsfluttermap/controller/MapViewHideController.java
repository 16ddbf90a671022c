/*
 * Hides the map view through its lifecycle target using the call's isDestroyFully flag. The flag
 * is the Boolean value when one is given and false when it is absent or of another type.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.qcsfluttermap.Logger;
import com.meituan.qcs.qcsfluttermap.base.BaseController;
import com.meituan.qcs.qcsfluttermap.base.IViewLifecycle;

import io.flutter.plugin.common.MethodCall;

/**
 * 地图视图隐藏时控制器
 */
public class MapViewHideController extends BaseController<IViewLifecycle, MethodCall> {
    public MapViewHideController(IViewLifecycle params) {
        super(params);
    }

    @Override
    public void handleCall(MethodCall call) {
        Object tObj = call.argument("isDestroyFully");

        Logger.logDebug("[MapViewHideController] call -> tObj: " + tObj);

        boolean isDestroyFully = false;
        if (tObj == null) {
            target.hide(isDestroyFully);
        } else {
            try {
                // A non-Boolean value makes this cast throw; the catch then hides with false, so
                // the string "true" still gives hide(false).
                isDestroyFully = (boolean) tObj;
                target.hide(isDestroyFully);
            } catch (Exception e) {
                e.printStackTrace();
                target.hide(isDestroyFully);
            }
        }

    }
}
