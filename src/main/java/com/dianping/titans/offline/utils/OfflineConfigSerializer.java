/*
 * Converts OfflineConfig objects to and from JSON text for the storage center through the Util
 * JSON helpers. The untyped string methods cast and delegate to the typed ones, so
 * serializeAsString needs an OfflineConfig argument.
 */
package com.dianping.titans.offline.utils;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.service.Util;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;

public class OfflineConfigSerializer implements ICIPSerializer<OfflineConfig> {

    public String serializeAsString(Object t) {
        return this.serialize((OfflineConfig) t);
    }

    public Object deserializeFromString(String str) {
        return this.deserialize(str);
    }

    public OfflineConfig deserialize(String str) {
        // The anonymous TypeToken subclass captures the OfflineConfig type passed to
        // Util.fromJson.
        return Util.fromJson(str, new TypeToken<OfflineConfig>() {
        }.getType());
    }

    public String serialize(OfflineConfig o) {
        return Util.toJson(o);
    }
}
