package com.meituan.android.common.horn;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Configs by type, as kept in the storage channel "horn_config_cache". A callback is told the kept
 * config when it registers, then the config that {@link HornFetcher} gets from the config server,
 * if that one differs; the fetched config is kept for the next start.
 */
public final class Horn {
    private static final String CACHE_CHANNEL = "horn_config_cache";
    private static final Map<String, List<HornCallback>> callbacks = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> debugTypes = new ConcurrentHashMap<>();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private static volatile Context context;
    private static volatile HornConfiguration configuration;
    private static volatile boolean debug;

    private Horn() {
    }

    public static void init(Context appContext) {
        init(appContext, configuration);
    }

    public static synchronized void init(Context appContext, HornConfiguration hornConfiguration) {
        Context app = appContext.getApplicationContext();
        context = app != null ? app : appContext;
        configuration = hornConfiguration;
    }

    public static void debug(Context appContext, boolean enable) {
        debug = enable;
    }

    public static void debug(Context appContext, String type, boolean enable) {
        debugTypes.put(type, enable);
    }

    public static void register(final String type, final HornCallback callback) {
        register(type, callback, null);
    }

    /** As {@link #register(String, HornCallback)}; the fetch also sends the given query values. */
    public static void register(final String type, final HornCallback callback, final Map<String, Object> query) {
        if (type == null || callback == null) {
            return;
        }
        List<HornCallback> list = callbacks.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            callbacks.put(type, list);
        }
        list.add(callback);
        final String kept = accessCache(type);
        if (kept != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onChanged(true, kept);
                }
            });
        }
        final Context app = context;
        if (app == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String fetched = HornFetcher.getInstance(app, configuration).fetch(type, query);
                if (fetched == null || fetched.equals(accessCache(type))) {
                    return;
                }
                CIPStorageCenter.instance(app, CACHE_CHANNEL).setString(type, fetched);
                callback.onChanged(true, fetched);
            }
        });
    }

    /** The config kept for the type, or null before one arrived. */
    public static String accessCache(String type) {
        Context app = context;
        if (app == null || type == null) {
            return null;
        }
        return CIPStorageCenter.instance(app, CACHE_CHANNEL).getString(type, null);
    }
}
