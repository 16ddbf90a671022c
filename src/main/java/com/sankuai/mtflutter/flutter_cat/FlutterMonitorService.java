/*
 * Extends a with a device UUID: the constructor registers this object as the listener, and
 * getUnionid returns an empty string until notify has stored the value.
 */
package com.sankuai.mtflutter.flutter_cat;

import android.content.Context;

import com.dianping.monitor.impl.a;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDListener;

class FlutterMonitorService extends a implements UUIDListener {
    private String uuid;

    FlutterMonitorService(Context context, int appId) {
        super(context, appId);
        GetUUID.getInstance().getUUID(context, this);
    }

    @Override
    protected String getUnionid() {
        return uuid == null ? "" : uuid;
    }

    @Override
    public void notify(Context context, String uuid) {
        this.uuid = uuid;
    }
}
