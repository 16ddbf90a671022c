/*
 * Typed, synchronous read and write contract for one storage identified by a MapId. Put, remove
 * and clear return a success flag, and the primitive, string and set getters take a
 * caller-supplied default.
 */
package com.meituan.android.cipstorage;

import java.util.Map;
import java.util.Set;

/**
 * 单个CIPStorage的操作对象
 */
interface IKVStorageOperator {
    <T> T getObject(String key, ICIPSerializer<T> serializer);

    boolean clear();

    boolean remove(String key);

    boolean putDouble(String key, double value);

    boolean putFloat(String key, float value);

    boolean putInt(String key, int value);

    boolean putLong(String key, long value);

    <T> boolean putObject(String key, T value, ICIPSerializer<T> serializer);

    boolean putString(String key, String value);

    boolean putStringSet(String key, Set<String> value);

    boolean putBoolean(String key, boolean value);

    double getDouble(String key, double defaultValue);

    float getFloat(String key, float defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    /**
     * Returns the MapId that names this storage; MMCache keys its holders by the same type.
     */
    MapId getId();

    String getString(String key, String defaultValue);

    Set<String> getStringSet(String key, Set<String> defaultValue);

    boolean contains(String key);

    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Values come back with a wildcard type, so callers must cast each one.
     */
    Map<String, ?> getAll();
}
