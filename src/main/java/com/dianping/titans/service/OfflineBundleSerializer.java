/*
 * Round-trips NetResult.OffBundle values through Util's JSON helpers. The untyped string methods
 * delegate to the typed serialize and deserialize.
 */
package com.dianping.titans.service;

import com.meituan.android.cipstorage.ICIPSerializer;

/**
 * Stores NetResult.OffBundle in the storage center as JSON. serializeAsString requires an
 * OffBundle.
 */
public class OfflineBundleSerializer implements ICIPSerializer<NetResult.OffBundle> {

    public String serializeAsString(Object t) {
        return this.serialize((NetResult.OffBundle) t);
    }

    public Object deserializeFromString(String str) {
        return this.deserialize(str);
    }

    public NetResult.OffBundle deserialize(String str) {
        return Util.fromJson(str, NetResult.OffBundle.class);
    }

    public String serialize(NetResult.OffBundle o) {
        return Util.toJson(o);
    }
}
