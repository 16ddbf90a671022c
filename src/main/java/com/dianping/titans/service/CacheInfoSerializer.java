/*
 * Converts CacheInfo objects to and from JSON for the storage center via Util. The untyped string
 * methods cast and delegate to the typed ones.
 */
package com.dianping.titans.service;

import com.meituan.android.cipstorage.ICIPSerializer;

public class CacheInfoSerializer implements ICIPSerializer<CacheInfo> {

    public String serializeAsString(Object t) {
        return this.serialize((CacheInfo) t);
    }

    public Object deserializeFromString(String str) {
        return this.deserialize(str);
    }

    public CacheInfo deserialize(String str) {
        return Util.fromJson(str, CacheInfo.class);
    }

    public String serialize(CacheInfo o) {
        return Util.toJson(o);
    }
}
