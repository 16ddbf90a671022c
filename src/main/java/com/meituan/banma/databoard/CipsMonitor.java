/*
 * Reports reads that bypass cips or encrypted storage, at most once per key per process, sending
 * events through the DataboardConfig held by DataBoard. A shared list of seen keys deduplicates
 * across all three report kinds, so a key reported under one kind is not reported under another.
 * Checks on the wrapped store run on a single background thread, which keeps them off the caller
 * and runs them one at a time.
 */
package com.meituan.banma.databoard;

import android.util.ArrayMap;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.sharepreferences.ISharePreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CipsMonitor {

    private static final String logTag = "CipsMonitor";
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Gains one entry per distinct key and is never cleared; copy-on-write lets the background
     * task and callers read it concurrently.
     */
    private static final List<String> reportedKeys = new CopyOnWriteArrayList<>();

    /**
     * monitor the keys which read from sp directly, in order to verify that all keys have migrated to cips.
     *
     * @param key cache key
     * @param delegate the delegator ISharePreferences which to read value from
     */
    public static void reportSpRead(final String key, final ISharePreferences delegate) {
        // isCipsMonitorEnabled returns true for the default stored value 0, so reporting runs only
        // after the switch has been set to a non-zero value.
        if (DataboardPrefs.isCipsMonitorEnabled()) {
            return;
        }

        if (reportedKeys.contains(key)) {
            return;
        }

        // The key is recorded before the background checks, so a key that turns out absent from
        // the delegate is never checked again.
        reportedKeys.add(key);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // skip keys that the delegate does not hold
                    if (!delegate.contains(key)) {
                        return;
                    }

                    // skip keys that are already in cips
                    if (DataBoard.getInstance().containsKey(key)) {
                        return;
                    }

                    if (DataBoard.getConfig() == null) {
                        LogUtils.info(logTag, "monitor dep inject is empty");
                        return;
                    }

                    Map<String, Object> params = new ArrayMap<>();
                    params.put("cache_key", key);

                    DataBoard.getConfig().report("still_read_from_sp", params);
                    LogUtils.info(logTag, "reported key from sp: " + key);
                } catch (Throwable throwable) {
                    LogUtils.debugObject(logTag, throwable);
                }
            }
        });
    }

    public static void reportCipsNotCrypto(final String key) {
        if (shouldReport(key)) {
            return;
        }

        Map<String, Object> params = new ArrayMap<>();
        params.put("cache_key", key);
        // Runs on the caller's thread; shouldReport has already confirmed the config is non-null.
        DataBoard.getConfig().report("secret_data_read_not_crypto_from_cips", params);
        LogUtils.info(logTag, "reported key from cips not crypto: " + key);
    }

    public static void reportSpNotCrypto(final String key, final ISharePreferences delegate) {
        if (shouldReport(key)) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!delegate.contains(key)) {
                        return;
                    }
                    Map<String, Object> params = new ArrayMap<>();
                    params.put("cache_key", key);
                    DataBoard.getConfig().report("secret_data_read_not_crypto_from_sp", params);
                    LogUtils.info(logTag, "reported key from sp not crypto: " + key);
                } catch (Throwable throwable) {
                    LogUtils.debugObject(logTag, throwable);
                }
            }
        });

    }

    /**
     * Returns true when the caller must skip: monitoring switch reads true, no config, or key
     * already seen. On false it also records the key, so the first caller claims it.
     */
    private static boolean shouldReport(String key) {
        if (DataboardPrefs.isCipsMonitorEnabled()) {
            return true;
        }

        if (DataBoard.getConfig() == null) {
            LogUtils.info(logTag, "monitor dep inject is empty");
            return true;
        }

        if (reportedKeys.contains(key)) {
            return true;
        }

        reportedKeys.add(key);
        return false;
    }

}
