package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The key-value storage of one channel, and the files directory of a business. Values are read
 * from memory once the channel is loaded and written to disk behind the caller.
 */
public final class CIPStorageCenter {
    /** One process reads and writes the channel. */
    public static final int MODE_SINGLE_PROCESS = 1;

    private static final Map<MapId, CIPStorageCenter> centers = new HashMap<>();

    private final ICIPStorageOperator operator;

    private CIPStorageCenter(ICIPStorageOperator operator) {
        this.operator = operator;
    }

    public static CIPStorageCenter instance(Context context, String channel) {
        return instance(context, channel, MODE_SINGLE_PROCESS);
    }

    public static CIPStorageCenter instance(Context context, String channel, int mode) {
        CIPStorageContext.init(context);
        MapId id = new MapId(CIPStorageConfig.DEFAULT_CONFIG.group(), channel);
        synchronized (centers) {
            CIPStorageCenter center = centers.get(id);
            if (center == null) {
                ICIPStorageOperator operator = (ICIPStorageOperator) KVStorageFactory.createOperator(id, mode);
                if (DataReporter.cacheEnabled) {
                    operator = new CIPStorageCacheOperator(operator);
                }
                center = new CIPStorageCenter(operator);
                centers.put(id, center);
            }
            return center;
        }
    }

    /** The channel that the app's own settings go to. */
    public static String getDefaultStorageCenterName(Context context) {
        return context.getPackageName() + "_cipstorage";
    }

    /**
     * The directory of a business's files, made when missing: under the app's files or cache,
     * then cips, common or user, the business tag and the name (when not empty).
     */
    public static File getStorageDirectory(Context context, String tag, String name, CIPStorageConfig config) {
        File base = config.cache ? context.getCacheDir() : context.getFilesDir();
        File dir = new File(new File(new File(base, CIPConstant.CIPS_DIR), config.group()), tag);
        if (name != null && !name.isEmpty()) {
            dir = new File(dir, name);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public String getString(String key, String defaultValue) {
        return operator.getString(key, defaultValue);
    }

    public boolean setString(String key, String value) {
        return operator.putString(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return operator.getBoolean(key, defaultValue);
    }

    public boolean setBoolean(String key, boolean value) {
        return operator.putBoolean(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        return operator.getInt(key, defaultValue);
    }

    public boolean setInteger(String key, int value) {
        return operator.putInt(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return operator.getLong(key, defaultValue);
    }

    public boolean setLong(String key, long value) {
        return operator.putLong(key, value);
    }

    public <T> T getObject(String key, ICIPSerializer<T> serializer) {
        return operator.getObject(key, serializer);
    }

    public <T> boolean setObject(String key, T value, ICIPSerializer<T> serializer) {
        return operator.putObject(key, value, serializer);
    }

    /** Every key of the channel with its stored value. */
    public Map<String, ?> getAll() {
        return operator.getAll();
    }

    public boolean remove(String key) {
        return operator.remove(key);
    }

    /** Removes every key of the channel. */
    public boolean removeStorageObject() {
        return operator.clear();
    }

    public void registerCIPStorageChangeListener(ICIPStorageChangeListener listener) {
        operator.addChangeListener(listener);
    }
}
