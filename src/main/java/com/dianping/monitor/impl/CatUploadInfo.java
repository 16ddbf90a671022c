package com.dianping.monitor.impl;

import android.text.TextUtils;

/**
 * Who a record is sent for: the app id and the device's union id. Records wait until the union
 * id is known.
 */
class CatUploadInfo {
    final int appId;
    final String unionId;

    CatUploadInfo(int appId, String unionId) {
        this.appId = appId;
        this.unionId = unionId;
    }

    boolean isReady() {
        return !TextUtils.isEmpty(unionId);
    }
}
