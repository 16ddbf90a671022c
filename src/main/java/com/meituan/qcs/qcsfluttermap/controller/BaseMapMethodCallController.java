/*
 * Fixes the call argument to a Flutter MethodCall, so map controllers read their inputs by name
 * from the call's arguments.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.QcsMap;

import io.flutter.plugin.common.MethodCall;

/**
 * 基地图控制器基类 传递参数类型MethodCall
 */
public abstract class BaseMapMethodCallController extends BaseMapController<MethodCall> {
    public BaseMapMethodCallController(QcsMap params) {
        super(params);
    }
}
