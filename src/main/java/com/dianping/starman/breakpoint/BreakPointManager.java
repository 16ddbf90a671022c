/*
 * Persists breakpoint models as JSON strings in a DiskLruCache kept in a subdirectory of the app
 * cache directory, one value per key. The singleton opens the cache once, on the first getInstance
 * call. If opening fails, ready stays false and every later get, save and remove does nothing, so
 * getModel returns null. Models pass through BreakPointUtil in both directions, so models read
 * back come from the shared model pool.
 */
package com.dianping.starman.breakpoint;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.starman.action.BreakPointCacheAction;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class BreakPointManager implements BreakPointCacheAction {

    private static volatile BreakPointManager instance;
    private DiskLruCache diskCache;
    private boolean ready = false;

    private static final String CACHE_SUFFIX = "_v1";
    private static final String CACHE_NAME = "starman";

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; DiskLruCache evicts least recently used entries once
     * the stored total passes this.
     */
    private static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;
    private static final int APP_VERSION = 1;
    /**
     * One value per entry, so snapshots and editors always use index 0; changing this or
     * APP_VERSION makes DiskLruCache discard existing entries on open.
     */
    private static final int VALUE_COUNT = 1;

    private BreakPointManager() {
    }

    /**
     * The context is only read on the very first call; later calls return the already built
     * manager whatever context they pass.
     */
    public static BreakPointManager getInstance(Context ctx) {
        if (null == instance) {
            synchronized (BreakPointManager.class) {
                if (null == instance) {
                    BreakPointManager manager = new BreakPointManager();
                    manager.initCache(ctx);
                    // The cache is opened before the volatile field is assigned, so a thread that
                    // skips the lock never sees a manager whose cache is not yet set up.
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private void initCache(Context ctx) {
        File cacheDir = new File(ctx.getCacheDir(), CACHE_NAME + CACHE_SUFFIX);
        try {
            diskCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNT, MAX_CACHE_SIZE);
            ready = true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed open leaves diskCache null, and the ready checks in every method keep it
            // from being touched.
            ready = false;
        }
    }

    @Override
    public BreakPointModel getModel(String id) {
        BreakPointModel model = null;

        if (ready) {
            // String.valueOf turns a null id into the key "null" instead of throwing.
            String key = String.valueOf(id);
            DiskLruCache.Snapshot snapshot = null;

            try {
                snapshot = diskCache.get(key);
                String value = null;
                if (null != snapshot) {
                    value = snapshot.getString(0);
                }
                // A missing entry or an empty value leaves the result null, and parseModel also
                // returns null for records missing required fields.
                if (!TextUtils.isEmpty(value)) {
                    model = BreakPointUtil.parseModel(value);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The snapshot holds open streams on the entry files and must be closed even when
                // parsing fails.
                if (null != snapshot) {
                    try {
                        snapshot.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return model;
    }

    @Override
    public void saveModel(BreakPointModel model) {
        if (ready) {
            String key = String.valueOf(model.getKey());
            String json = BreakPointUtil.toJson(model);
            DiskLruCache.Editor ed = null;
            OutputStream os = null;
            try {
                // DiskLruCache returns null while another edit of the same key is open; in that
                // case this save is skipped without error.
                ed = diskCache.edit(key);
                if (null != ed) {
                    os = ed.newOutputStream(0);
                    // getBytes uses the platform default charset, which must match what
                    // snapshot.getString decodes.
                    os.write(json.getBytes());
                    ed.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != ed) {
                    try {
                        // Aborting releases the entry's edit lock so a later save of the same key
                        // can proceed.
                        ed.abort();
                    } catch (Exception abortError) {
                        abortError.printStackTrace();
                    }
                }
            } finally {
                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    @Override
    public void removeModel(String id) {
        if (ready) {
            try {
                // Unlike getModel, the id is passed unchanged, so a null id is not mapped to the
                // key "null".
                diskCache.remove(id);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

}
