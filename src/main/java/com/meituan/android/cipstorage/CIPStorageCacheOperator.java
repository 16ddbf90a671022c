/*
 * Wraps another storage operator with an in-memory map that is filled once, in the background,
 * from the wrapped operator's getAll. Each data read or write first blocks in waitForLoad until
 * that load ends; if it failed, the call goes straight to the wrapped operator and the map is
 * never used. If it succeeded, reads come from the map, and writes update the map at once and post
 * the same write to the shared executor, returning true without waiting for the stored result. One
 * monitor object guards the map and the set of live-object keys.
 */
package com.meituan.android.cipstorage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

final class CIPStorageCacheOperator implements ICIPStorageOperator {
    /**
     * Backing operator: it gets each cached write later on the executor, and every call directly
     * when the initial load failed.
     */
    private final ICIPStorageOperator delegate;
    /**
     * Holds stored entries plus writes not yet applied: boxed primitives, Strings, String sets, or
     * live objects from putObject. Guarded by lock.
     */
    private final HashMap<String, Object> cache = new HashMap<>();
    // Keys whose cached value is a live object from putObject rather than a stored String.
    private final Set<String> liveObjectKeys = new HashSet<>();
    /**
     * Released by the load task whether the load succeeds or fails.
     */
    private final CountDownLatch loadLatch;
    /**
     * Set before the latch is released; waitForLoad loops on it so an interrupted await goes back
     * to waiting.
     */
    private volatile boolean loadFinished;
    /**
     * Read only once loadFinished is true; false sends every data call to the delegate.
     */
    private volatile boolean loadSucceeded;
    /**
     * Monitor for cache and liveObjectKeys; the load task holds it for the whole getAll, so no
     * reader sees the map half filled.
     */
    private final Object lock = new Object();

    /**
     * Returns at once; the first data call on this object blocks until the posted load completes.
     */
    CIPStorageCacheOperator(final ICIPStorageOperator delegate) {
        this.delegate = delegate;
        this.loadLatch = new CountDownLatch(1);
        // Load all stored entries into the in-memory cache in the background.
        CIPStorageContext.executor.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CIPStorageCacheOperator.this.lock) {
                    try {
                        try {
                            long before = System.currentTimeMillis();
                            Map<String, ?> result = delegate.getAll();
                            long duration = System.currentTimeMillis() - before;
                            DataReporter.reportLoadTime(duration, true);
                            if (result != null) {
                                CIPStorageCacheOperator.this.cache.putAll(result);
                            }
                            CIPStorageCacheOperator.this.loadSucceeded = true;
                        } catch (Throwable t) {
                            CIPStorageCacheOperator.this.loadSucceeded = false;
                            DataReporter.cacheEnabled = false;
                            DataReporter.reportLoadTime(0L, false);
                            DataReporter.reportError(t);
                        }
                        CIPStorageCacheOperator.this.loadFinished = true;
                        CIPStorageCacheOperator.this.loadLatch.countDown();
                    } catch (Throwable th) {
                        CIPStorageCacheOperator.this.loadFinished = true;
                        CIPStorageCacheOperator.this.loadLatch.countDown();
                        throw th;
                    }
                }
            }
        });
    }

    // Blocks until the initial load has finished; returns whether the cache can be used.
    private boolean waitForLoad() {
        // InterruptedException is swallowed and the loop waits again, so an interrupted caller
        // still blocks until the load ends.
        while (!this.loadFinished) {
            try {
                this.loadLatch.await();
            } catch (InterruptedException e) {
            }
        }
        return this.loadSucceeded;
    }

    @Override
    public void addChangeListener(ICIPStorageChangeListener listener) {
        // Listeners are registered on the delegate; this layer raises no events of its own.
        this.delegate.addChangeListener(listener);
    }

    @Override
    public boolean contains(final String key) {
        // When the load failed, the answer comes synchronously from the delegate; otherwise only
        // the map is consulted.
        if (!waitForLoad()) {
            return this.delegate.contains(key);
        }
        synchronized (this.lock) {
            return this.cache.containsKey(key);
        }
    }

    @Override
    public boolean clear() {
        if (!waitForLoad()) {
            return this.delegate.clear();
        }
        // Only the map is emptied here; the delegate clear runs later, and the true result says
        // nothing about its outcome.
        synchronized (this.lock) {
            this.cache.clear();
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.clear();
                }
            });
            return true;
        }
    }

    @Override
    public boolean remove(final String key) {
        if (!waitForLoad()) {
            return this.delegate.remove(key);
        }
        synchronized (this.lock) {
            // Returns true even when the key was not in the map.
            this.cache.remove(key);
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.remove(key);
                }
            });
            return true;
        }
    }

    @Override
    public void removeChangeListener(ICIPStorageChangeListener listener) {
        this.delegate.removeChangeListener(listener);
    }

    @Override
    public boolean putDouble(final String key, final double value) {
        if (!waitForLoad()) {
            return this.delegate.putDouble(key, value);
        }
        synchronized (this.lock) {
            this.cache.put(key, Double.valueOf(value));
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.putDouble(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public boolean putFloat(final String key, final float value) {
        if (!waitForLoad()) {
            return this.delegate.putFloat(key, value);
        }
        synchronized (this.lock) {
            this.cache.put(key, Float.valueOf(value));
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.putFloat(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public boolean putInt(final String key, final int value) {
        if (!waitForLoad()) {
            return this.delegate.putInt(key, value);
        }
        synchronized (this.lock) {
            this.cache.put(key, Integer.valueOf(value));
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.putInt(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public boolean putLong(final String key, final long value) {
        if (!waitForLoad()) {
            return this.delegate.putLong(key, value);
        }
        synchronized (this.lock) {
            this.cache.put(key, Long.valueOf(value));
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.putLong(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public boolean putString(final String key, final String value) {
        if (!waitForLoad()) {
            return this.delegate.putString(key, value);
        }
        synchronized (this.lock) {
            this.cache.put(key, value);
            // Dropping the key from liveObjectKeys makes getObject treat this String as serialized
            // text again. Example: putObject("k", obj) then putString("k", "abc") makes
            // getObject("k", s) return s.deserialize("abc").
            this.liveObjectKeys.remove(key);
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.putString(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public boolean putStringSet(final String key, final Set<String> value) {
        if (!waitForLoad()) {
            return this.delegate.putStringSet(key, value);
        }
        synchronized (this.lock) {
            // The caller's set is stored by reference and getStringSet hands back that same
            // instance, so later changes to it show in the map.
            this.cache.put(key, value);
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.putStringSet(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public boolean putBoolean(final String key, final boolean value) {
        if (!waitForLoad()) {
            return this.delegate.putBoolean(key, value);
        }
        synchronized (this.lock) {
            this.cache.put(key, Boolean.valueOf(value));
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.putBoolean(key, value);
                }
            });
            return true;
        }
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        if (!waitForLoad()) {
            return this.delegate.getDouble(key, defaultValue);
        }
        synchronized (this.lock) {
            // A key holding another type, such as an Integer from putInt, makes this cast throw
            // ClassCastException; a missing key gives the default.
            Double value = (Double) this.cache.get(key);
            return value != null ? value.doubleValue() : defaultValue;
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        if (!waitForLoad()) {
            return this.delegate.getFloat(key, defaultValue);
        }
        synchronized (this.lock) {
            Float value = (Float) this.cache.get(key);
            return value != null ? value.floatValue() : defaultValue;
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (!waitForLoad()) {
            return this.delegate.getInt(key, defaultValue);
        }
        synchronized (this.lock) {
            Integer value = (Integer) this.cache.get(key);
            return value != null ? value.intValue() : defaultValue;
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        if (!waitForLoad()) {
            return this.delegate.getLong(key, defaultValue);
        }
        synchronized (this.lock) {
            Long value = (Long) this.cache.get(key);
            return value != null ? value.longValue() : defaultValue;
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (!waitForLoad()) {
            return this.delegate.getString(key, defaultValue);
        }
        synchronized (this.lock) {
            String value = (String) this.cache.get(key);
            return value != null ? value : defaultValue;
        }
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        if (!waitForLoad()) {
            return this.delegate.getStringSet(key, defaultValue);
        }
        synchronized (this.lock) {
            Set<String> value = (Set) this.cache.get(key);
            return value != null ? value : defaultValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (!waitForLoad()) {
            return this.delegate.getBoolean(key, defaultValue);
        }
        synchronized (this.lock) {
            Boolean value = (Boolean) this.cache.get(key);
            return value != null ? value.booleanValue() : defaultValue;
        }
    }

    @Override
    public Map<String, ?> getAll() {
        if (!waitForLoad()) {
            return this.delegate.getAll();
        }
        synchronized (this.lock) {
            // Shallow copy: callers may change the returned map without touching the cache, but
            // values such as String sets are shared, and putObject values appear in their
            // in-memory form.
            return new HashMap(this.cache);
        }
    }

    @Override
    public <T> boolean putObject(final String key, final T value, final ICIPSerializer<T> serializer) {
        if (!waitForLoad()) {
            return this.delegate.putObject(key, value, serializer);
        }
        synchronized (this.lock) {
            // The object itself is cached; the serializer is only passed on to the delegate's
            // write and is not called by this layer.
            this.cache.put(key, value);
            this.liveObjectKeys.add(key);
            CIPStorageContext.executor.post(new Runnable() {
                @Override
                public void run() {
                    CIPStorageCacheOperator.this.delegate.putObject(key, value, serializer);
                }
            });
            return true;
        }
    }

    @Override
    public <T> T getObject(String key, ICIPSerializer<T> serializer) {
        T target;
        if (!waitForLoad()) {
            return this.delegate.getObject(key, serializer);
        }
        synchronized (this.lock) {
            Object value = this.cache.get(key);
            // Entries loaded from storage are still in serialized form.
            if (value instanceof String && !this.liveObjectKeys.contains(key)) {
                // Runs under the lock on every such call; the result is not written back, so each
                // read deserializes again.
                value = serializer.deserialize((String) value);
            }
            // Unchecked cast: a non-String value of another type, such as a Boolean from
            // putBoolean, is returned as is and fails only where the caller uses it as T; a
            // missing key gives null.
            target = (T) value;
        }
        return target;
    }

    @Override
    public MapId getId() {
        return this.delegate.getId();
    }

    @Override
    public <T> void getAsync(final String key, final ICIPSerializer<T> serializer, final ICIPStorageHandleListener<T> listener) {
        // Runs on the shared executor, so waitForLoad blocks an executor thread instead of the
        // caller; a stored null and a missing key both report found as false.
        CIPStorageContext.executor.execute(new Runnable() {
            @Override
            public void run() {
                T value = CIPStorageCacheOperator.this.getObject(key, serializer);
                MapId id = CIPStorageCacheOperator.this.getId();
                listener.onGetResult(value != null, id.group, id.name, key, value);
            }
        });
    }

    @Override
    public <T> void setAsync(final String key, final T value, final ICIPSerializer<T> serializer, final ICIPStorageHandleListener<T> listener) {
        // Reports the putObject result, which is always true on the cache path, whether or not the
        // delegate write has run yet.
        CIPStorageContext.executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = CIPStorageCacheOperator.this.putObject(key, value, serializer);
                MapId id = CIPStorageCacheOperator.this.getId();
                listener.onSetResult(result, id.group, id.name, key);
            }
        });
    }
}
