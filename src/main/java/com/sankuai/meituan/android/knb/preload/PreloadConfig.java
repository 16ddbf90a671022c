/*
 * Keeps the preload configuration: a single shared instance reads a PreloadEntity from the
 * "titans_preload" storage on first use, hands out its launch list and per-level config lists, and
 * persists new entities. init must run before any read or save, because it sets the static storage
 * that the getters use. preloadLaunchItems feeds the launch list into PreloadWebViewManager, and
 * warmUpUserAgent calls into the WebView user agent on a background task.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRuntime;

import java.util.List;

public class PreloadConfig {
    public static final String LAUNCH = "launch";
    public static final String LEVEL0 = "level0";
    public static final String LEVEL1 = "level1";
    public static final String LEVEL2 = "level2";
    public static final String LEVEL3 = "level3";
    /**
     * Static and set only by init; until init runs, the getters and saveEntity call into a null
     * storage.
     */
    private static CIPStorageCenter storage;
    private static final String STORAGE_NAME = "titans_preload";
    /**
     * Becomes true once a read from storage was attempted, even if it returned null, so saveEntity
     * does not replace an entity that was read.
     */
    private boolean loadedFromStorage = false;
    private boolean launched = false;

    PreloadEntity entity;

    private PreloadConfig() {

    }

    /**
     * Needs API 21 or later and the "switch_using_preload" config switch, which defaults to on.
     */
    public static boolean isPreloadEnabled() {
        return Build.VERSION.SDK_INT >= 21 &&
                KNBConfig.getBoolean("switch_using_preload", true);
    }

    public void init(Context context) {
        storage = CIPStorageCenter.instance(context, STORAGE_NAME);
    }


    /**
     * Loads lazily; a null from storage leaves entity null, so the next call tries storage again.
     */
    public synchronized List<PreloadEntity.PreloadLaunchItem> getLaunchItems() {
        if (entity == null) {
            entity = storage.getObject(STORAGE_NAME, new PreloadEntitySerializer());
            loadedFromStorage = true;
        }
        return entity == null ? null : entity.launchItems;
    }

    public synchronized List<PreloadEntity.PreloadConfigItem> getConfigItems(String key) {
        if (entity == null) {
            entity = storage.getObject(STORAGE_NAME, new PreloadEntitySerializer());
            loadedFromStorage = true;
        }
        if (entity == null) {
            return null;
        }
        // Only the four level keys map to lists; any other key, such as "level4" built for
        // configType 4, yields null.
        if (TextUtils.equals(key, LEVEL0)) {
            return entity.level0Items;
        } else if (TextUtils.equals(key, LEVEL1)) {
            return entity.level1Items;
        } else if (TextUtils.equals(key, LEVEL2)) {
            return entity.level2Items;
        } else if (TextUtils.equals(key, LEVEL3)) {
            return entity.level3Items;
        }
        return null;
    }

    /**
     * The new entity is always written to storage, but it replaces the in-memory copy only when
     * nothing has been read yet; after a read, the old entity keeps serving reads for the life of
     * this instance.
     */
    public synchronized void saveEntity(PreloadEntity entity) {
        if (!loadedFromStorage && this.entity == null) {
            this.entity = entity;
        }
        storage.setObject(STORAGE_NAME, entity, new PreloadEntitySerializer());
    }

    // 在后台线程提前初始化默认UA
    public void warmUpUserAgent(final Context context) {
        KNBRuntime.getRuntime().executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // The returned string is discarded; the call is made only for the work it
                    // does.
                    WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void preloadLaunchItems(Context context) {
        // launched is set only after a non-empty list is processed, so a call made before any
        // config is stored can run again later.
        if (launched) {
            return;
        }
        List<PreloadEntity.PreloadLaunchItem> launchItems = PreloadConfig.getInstance().getLaunchItems();
        if(launchItems != null && launchItems.size() > 0) {
            for (int i = 0; i < launchItems.size(); i++) {
                PreloadEntity.PreloadLaunchItem item = launchItems.get(i);
                // Each launch item starts a preload at its own level with no callback; the result
                // only lands in the manager's cache.
                PreloadWebViewManager.getInstance().createPreloadItem(context, item.level, item.name, item.query, null);
            }
            launched = true;
        }
    }

    /**
     * Holder-class idiom: the instance is built on first use, and class initialization ensures one
     * instance even under concurrent first calls.
     */
    public static PreloadConfig getInstance() {
        return PreloadConfigHolder.INSTANCE;
    }

    static class PreloadConfigHolder {
        static final PreloadConfig INSTANCE = new PreloadConfig();
    }

}
