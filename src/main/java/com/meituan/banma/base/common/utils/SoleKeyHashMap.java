/*
 * A HashMap whose put throws on an already present key in debuggable builds, but silently
 * overwrites it otherwise.
 */
package com.meituan.banma.base.common.utils;

import com.meituan.banma.base.common.CommonAgent;

import java.util.HashMap;

public class SoleKeyHashMap<K, V> extends HashMap<K, V> {
    @Override
    public V put(K key, V value) {
        if (containsKey(key) && AppUtils.isDebuggable(CommonAgent.getApplication().getApplicationContext())) {
            throw new IllegalArgumentException("the same key is existed");
        }
        return super.put(key, value);
    }
}
