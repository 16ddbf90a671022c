package com.meituan.android.cipstorage;

/**
 * CIP序列化
 */
public interface ICIPSerializer<T> {
    /**
     * 反序列化
     */
    T deserialize(String input);

    /**
     * 序列化
     */
    String serialize(T obj);
}
