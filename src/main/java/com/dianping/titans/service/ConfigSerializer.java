package com.dianping.titans.service;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;

/**
 * Generic serializer storing a value of type T in the storage center as JSON through Util.
 */
public class ConfigSerializer<T> implements ICIPSerializer<T> {

    @Override
    public T deserialize(String str) {
        return Util.fromJson(str, new TypeToken<T>() {
        }.getType());
    }

    @Override
    public String serialize(T t) {
        return Util.toJson(t);
    }
}
