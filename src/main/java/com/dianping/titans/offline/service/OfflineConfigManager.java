/*
 * Reads and updates offline configurations kept in the KNB storage center, keyed by string and
 * converted by a shared OfflineConfigSerializer. refreshTimestamp stamps a stored entry with the
 * current time. isExpired compares that stamp with the entry's own interval, so an entry counts as
 * expired until it has been refreshed once.
 */
package com.dianping.titans.offline.service;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.offline.utils.OfflineConfigSerializer;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.meituan.android.knb.KNBConfig;

import java.util.HashMap;
import java.util.Map;

public class OfflineConfigManager {

    static OfflineConfigSerializer serializer = new OfflineConfigSerializer();

    public static void refreshTimestamp(String key) {
        CIPStorageCenter storageCenter = KNBConfig.getStorageCenter();
        OfflineConfig c = storageCenter.getObject(key, serializer);
        // A key with no stored config is left alone instead of being created.
        if (c == null) return;

        c.setUpdateTime(System.currentTimeMillis());
        storageCenter.setObject(key, c, serializer);
    }

    public static boolean isExpired(String key) {
        long now = System.currentTimeMillis();
        OfflineConfig c = KNBConfig.getStorageCenter()
                .getObject(key, serializer);

        if (c == null) return true;

        // If never update
        if (c.getUpdateTime() == 0)
            return true;

        // With an update at time 1,000 and the default 21,600,000 ms interval, the entry stays
        // fresh until now passes 21,601,000; a difference exactly equal to the interval still
        // counts as fresh.
        return (now - c.getUpdateTime() > c.getInterval());
    }

    public static Map<String, OfflineConfig> getAllConfigs() {
        Map<String, ?> map = KNBConfig.getStorageCenter().getAll();
        Map<String, OfflineConfig> configs = new HashMap<>();
        // Walks every entry in the storage center. Each value must be either an OfflineConfig or a
        // String; any other type fails the String cast below with ClassCastException.
        OfflineConfigSerializer ofcs = new OfflineConfigSerializer();

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // stored values may be either already-deserialized configs or their JSON strings
            configs.put(key, value instanceof OfflineConfig ? (OfflineConfig)value : ofcs.deserialize((String) value));
        }

        return configs;
    }


    public static OfflineConfig getConfig(String key) {
        return KNBConfig.getStorageCenter().getObject(key, serializer);
    }
}
