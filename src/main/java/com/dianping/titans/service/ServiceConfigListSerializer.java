/*
 * Lets the CIP storage layer save and load lists of ServiceConfig as JSON strings through Util.
 */
package com.dianping.titans.service;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;

import java.util.List;

public class ServiceConfigListSerializer implements ICIPSerializer<List<ServiceConfig>> {

    public String serializeObject(Object obj) {
        return serialize((List<ServiceConfig>) obj);
    }

    public Object deserializeObject(String input) {
        return deserialize(input);
    }

    /**
     * The TypeToken subclass keeps the List<ServiceConfig> element type, so Util.fromJson can
     * build ServiceConfig objects.
     */
    public List<ServiceConfig> deserialize(String configs) {
        return Util.fromJson(configs, new TypeToken<List<ServiceConfig>>() {
        }.getType());
    }

    public String serialize(List<ServiceConfig> configs) {
        return Util.toJson(configs);
    }
}
