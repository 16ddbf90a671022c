/*
 * Generic storage serializer that writes any value as JSON and rebuilds it with the Type given at
 * construction. Because it takes a Type rather than a Class, parameterized types can be supplied.
 */
package com.dianping.titans.service;

import com.meituan.android.cipstorage.ICIPSerializer;

import java.lang.reflect.Type;

public class ConfigSerializer<T> implements ICIPSerializer<T> {
    private final Type type;

    public ConfigSerializer(Type type) {
        this.type = type;
    }

    @Override
    public T deserialize(String str) {
        return Util.fromJson(str, type);
    }

    @Override
    public String serialize(T t) {
        return Util.toJson(t);
    }
}
