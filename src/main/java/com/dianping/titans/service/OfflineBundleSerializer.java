package com.dianping.titans.service;

import com.meituan.android.cipstorage.ICIPSerializer;

/**
 * Stores NetResult.OfflineBundle in the storage center as JSON. serializeAsString requires an
 * OfflineBundle.
 */
public class OfflineBundleSerializer implements ICIPSerializer {

    @Override
    public String serializeAsString(Object t) {
        return this.serialize((NetResult.OfflineBundle) t);
    }

    @Override
    public Object deserializeFromString(String str) {
        return this.deserialize(str);
    }

    public NetResult.OfflineBundle deserialize(String str) {
        return Util.fromJson(str, NetResult.OfflineBundle.class);
    }

    public String serialize(NetResult.OfflineBundle o) {
        return Util.toJson(o);
    }
}
