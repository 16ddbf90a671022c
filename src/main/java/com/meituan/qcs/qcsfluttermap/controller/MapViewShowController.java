/*
 * Shows the map view through its lifecycle target on each call, without reading any call
 * arguments.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.qcsfluttermap.Logger;
import com.meituan.qcs.qcsfluttermap.base.BaseController;
import com.meituan.qcs.qcsfluttermap.base.IViewLifecycle;

import io.flutter.plugin.common.MethodCall;

/**
 * 地图视图显示控制器
 */
public class MapViewShowController extends BaseController<IViewLifecycle, MethodCall> {
    public MapViewShowController(IViewLifecycle params) {
        super(params);
    }

    @Override
    public void handleCall(MethodCall call) {
        Logger.logDebug("[MapViewShowController] call");

        // Unlike hide and destroy, show takes no flag.
        target.show();
    }
}
