/*
 * Binds the controller target to a QcsMap, so subclasses call map operations on target and choose
 * only the call argument type.
 */
package com.meituan.qcs.qcsfluttermap.controller;

import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.qcsfluttermap.base.BaseController;

/**
 * 地图控制器基类
 *
 * @param <T> call调用类型
 */
public abstract class BaseMapController<T> extends BaseController<QcsMap, T> {
    public BaseMapController(QcsMap params) {
        super(params);
    }
}
