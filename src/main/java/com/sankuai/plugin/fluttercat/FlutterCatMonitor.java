/*
 * Abstract monitor with a package-private setter, so code in this package can replace the union id
 * after construction.
 */
package com.sankuai.plugin.fluttercat;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;

/**
 * 继承BaseMonitorService，可更新上报使用的unionid
 */
public abstract class FlutterCatMonitor extends BaseMonitorService {

    public FlutterCatMonitor(Context context, int appId) {
        super(context, appId);
    }

    abstract void setUnionid(String unionid);

}
