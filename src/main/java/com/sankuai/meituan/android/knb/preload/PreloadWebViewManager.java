/*
 * Keeps preloaded WebView pages and hands them to activities. collectConfigChain turns a request
 * into a chain of page configs, starting at the requested level and following inherit links
 * downward, and a PreloadPageTask runs that chain on the main looper. Finished items are cached in
 * items under the last name of their chain. obtainPreloadItem reuses the longest cached chain that
 * is a prefix of the request, upgrading it to a higher level if needed. openPreloaded attaches a
 * cached page to an activity, based on the preload parameter of the activity's intent URL.
 */
package com.sankuai.meituan.android.knb.preload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.listener.AbsOnWebClientListener;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PreloadWebViewManager {
    /**
     * cacheItem keeps the first item stored for a key and ignores later items for the same key.
     */
    HashMap<String, PreloadItemExt> items = new HashMap<String, PreloadItemExt>(2);//key:链上最后一个页面的名字

    private PreloadWebViewManager() {

    }

    public static PreloadWebViewManager getInstance() {
        return PreloadWebViewManagerHolder.INSTANCE;
    }

    /**
     * Only the "preload" trigger refreshes KNBConfig; any other value does nothing.
     */
    public void handlePreloadTrigger(String trigger) {
        if (TextUtils.equals(trigger, "preload")) {
            KNBConfig.refresh();
        }
    }

    /**
     * Sorting with this comparator puts longer chains first, so findMatchingItem prefers the most
     * specific cached page.
     */
    Comparator itemComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((PreloadItem) lhs, (PreloadItem) rhs);
        }

        public int compareItems(PreloadItem lhs, PreloadItem rhs) {//按名字链长度降序
            return rhs.names.size() - lhs.names.size();
        }
    };

    /**
     * Returns the first item, longest chain first, whose level lies in [minLevel, maxLevel] and
     * whose names are a prefix of names. Example: with [A, B] at level 1 and [A] at level 0
     * cached, a request for [A, B, C] with levels 0 to 2 returns [A, B].
     */
    private PreloadItemExt findMatchingItem(List<String> names, int maxLevel, int minLevel) {
        if (items.values().size() > 0) {
            // The values are copied into an array so they can be sorted without touching the map.
            PreloadItemExt[] instances = new PreloadItemExt[items.values().size()];
            items.values().toArray(instances);
            Arrays.sort(instances, itemComparator);
            for (PreloadItemExt item : instances) {
                if (item.level >= minLevel && item.level <= maxLevel && item.names.size() <= names.size())
                {
                    boolean matched = true;
                    for (int i = 0; i < item.names.size(); i++) {
                        if (!TextUtils.equals(item.names.get(i), names.get(i))) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 取出已预加载的条目
     *
     * @param configType 需要的层级
     * @param minLevel   可接受的最低层级，-1 时没有缓存则创建预加载
     * @param persistent true 时从缓存中取走条目，否则300ms后按同样配置重新预加载
     */
    public PreloadItem obtainPreloadItem(final Context context, int configType, final int minLevel, String name, final boolean persistent, final JSONObject query, final PreloadConfigCallback callback) {
        final ArrayList<PreloadEntity.PreloadConfigItem> configItems = new ArrayList<PreloadEntity.PreloadConfigItem>(4);
        final ArrayList<String> names = new ArrayList<String>(4);
        // The requested chain is built first; it is used for matching and, if the match is at a
        // lower level, for the upgrade.
        collectConfigChain(configItems, names, name, configType);
        PreloadItemExt item = findMatchingItem(names, configType, minLevel);
        if (item == null) {
            if (minLevel == -1)//没有缓存时直接创建预加载
            {
                // The wrapper gives the new item the caller's persistent flag before forwarding
                // it. This method returns null at once, and the item arrives only through the
                // callback.
                createPreloadItem(context, configType, name, query, new PreloadConfigCallback() {
                    @Override
                    public void onPreloaded(PreloadItem item) {
                        item.persistent = persistent;
                        if (callback != null) {
                            callback.onPreloaded(item);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }

                    }
                });
            } else {
                // With minLevel 0 or higher and nothing cached, no preload is started and only the
                // error is reported.
                if (callback != null) {
                    callback.onError("no preload item and no create");
                }
            }
            return null;
        }
        // Taking a persistent item removes it from the cache, so no later request is handed the
        // same WebView.
        if (persistent) {
            item.persistent = true;
            items.remove(getItemKey(item.names));
        } else {
            //异步处理
            final int extLevel = item.level;
            final String extKey = getItemKey(item.names);
            final boolean extPersistent = item.persistent;
            final JSONObject extQuery = item.query;
            // In this branch the item stays in items. The new preload is posted on the item's
            // WebView and rebuilds the chain from its last name, at the level and with the query
            // the item had.
            item.webCompat.getWebView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    createPreloadItem(context, extLevel, extKey, extQuery, new PreloadConfigCallback() {
                        @Override
                        public void onPreloaded(PreloadItem item) {
                            item.persistent = extPersistent;
                            if (callback != null) {
                                callback.onPreloaded(item);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (callback != null) {
                                callback.onError(error);
                            }

                        }
                    });
                }
            }, 300);
        }
        // The upgrade is posted to the main looper, so the callback below and the return happen
        // before the higher levels have run. The item's level already reads configType once
        // upgradePreloadItem returns.
        if (item.level < configType) {
            upgradePreloadItem(item, configType, configItems, names, null);
        }
        if (callback != null) {
            callback.onPreloaded(item);
        }
        return item;
    }

    void createPreloadItem(Context context, int configType, String name, JSONObject query, PreloadConfigCallback callback) {
        if (KNBWebManager.isDebug()) {
            Log.e("Preload", String.format("createPreloadItem console level:%d,name:%s", configType, name));
        }
        final PreloadConfigCallback callBackBeforePersistent = callback;
        // Each success is cached first, under the last chain name, and then passed to the caller's
        // callback; errors pass straight through.
        callback = new PreloadConfigCallback() {
            @Override
            public void onPreloaded(PreloadItem item) {
                cacheItem(getItemKey(item.names), (PreloadItemExt) item);
                if (callBackBeforePersistent != null) {
                    callBackBeforePersistent.onPreloaded(item);
                }
            }

            @Override
            public void onError(String error) {
                if (callBackBeforePersistent != null) {
                    callBackBeforePersistent.onError(error);
                }
            }
        };

        final PreloadItemExt item = buildPreloadItem(name, configType);
        item.query = query;
        // An unknown name, or a level with no matching config, leaves the chain empty; the method
        // then returns without calling either callback.
        if (item.names.isEmpty() || item.configItems.isEmpty()) {
            return;
        }
        // Starting at -1 makes the task's first run load chain entry 0 into a new WebView.
        final PreloadPageTask task = new PreloadPageTask(callback, context, -1, configType, item);
        // Posting to the main looper keeps WebView creation and JS calls on the UI thread, which
        // Android requires for WebView.
        new Handler(Looper.getMainLooper()).post(task);
    }


    /**
     * The level, names and configs are switched to the target before the task runs, while the task
     * starts from the old level, so only the missing levels execute. The context is null because
     * the item's existing container is reused.
     */
    void upgradePreloadItem(PreloadItemExt item, int configType, List<PreloadEntity.PreloadConfigItem> configItems, List<String> names, PreloadConfigCallback callback) {
        int curLevel = item.level;
        item.level = configType;
        item.names = names;
        item.configItems = configItems;
        PreloadPageTask task = new PreloadPageTask(callback, null, curLevel, configType, item);
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Builds an item holding a fresh chain for name at configType; level and webCompat stay unset
     * until a task completes the item.
     */
    PreloadItemExt buildPreloadItem(String name, int configType) {
        PreloadItemExt item = new PreloadItemExt();
        final ArrayList<PreloadEntity.PreloadConfigItem> configItems = new ArrayList<PreloadEntity.PreloadConfigItem>(4);
        final ArrayList<String> names = new ArrayList<String>(4);
        collectConfigChain(configItems, names, name, configType);
        item.names = names;
        item.configItems = configItems;
        return item;
    }

    /**
     * An empty type or url destroys and drops every cached item. Otherwise url is the cache key
     * and type must parse to the item's level; on a mismatch the item stays, and a non-numeric
     * type is printed and ignored.
     */
    public void removeItem(String type, String url) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) {
            for (PreloadItem item : items.values()) {
                destroyCompat(item.webCompat);
            }
            items.clear();
            return;
        }
        PreloadItem item = items.get(url);
        try {
            int i = Integer.parseInt(type);
            if (item != null && item.level == i) {
                items.remove(url);
                destroyCompat(item.webCompat);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void removeItemByView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Stopping right after the removal avoids iterating the key set of a map that was just
        // changed, which would throw ConcurrentModificationException.
        for (String name : items.keySet()) {
            PreloadItemExt item = items.get(name);
            if (item == null) {
                continue;
            }
            if (item.webCompat == null) {
                continue;
            }
            if (item.webCompat.getWebView() == webView) {
                items.remove(name);
                destroyCompat(item.webCompat);
                break;
            }

        }
    }

    /**
     * Exceptions from onDestroy are swallowed and printed only in debug builds, so cleanup loops
     * keep going.
     */
    void destroyCompat(KNBWebCompat webCompat) {
        try {
            webCompat.onDestroy();
        } catch (Exception e) {
            if (KNBWebManager.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param configItems 加载js的信息
     * @param names       所有页面的名字
     * @param name        页面的名字
     * @param configType  层级
     */
    void collectConfigChain(List<PreloadEntity.PreloadConfigItem> configItems, List<String> names, String name, int configType) {
        if (configType < 0) {
            return;
        }
        // The key is "level" followed by the number, matching PreloadConfig's keys, so levels
        // above 3 find no list.
        List<PreloadEntity.PreloadConfigItem> items = PreloadConfig.getInstance().getConfigItems("level" + configType);
        if (items == null) {
            return;
        }
        for (PreloadEntity.PreloadConfigItem item : items) {
            if (TextUtils.equals(name, item.name)) {
                if (!TextUtils.isEmpty(item.inherit)) {
                    collectConfigChain(configItems, names, item.inherit, configType - 1);
                }
                names.add(item.name);
                configItems.add(item);
                return;
            }
        }
    }

    /**
     * Builds a web container for url and returns null for an unparsable or opaque URI. Otherwise
     * the query values are copied into the bundle as strings, and the container goes through
     * onCreate, onCreateView and onActivityCreated in that order. callback receives the URL each
     * time a page finishes loading.
     */
    KNBWebCompat createWebCompat(Context context, String url, JSONObject query, final ValueCallback<String> callback) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            if (KNBWebManager.isDebug()) {
                e.printStackTrace();
            }
        }
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        final KNBWebCompat knbWebCompat = KNBWebCompactFactory.create(3);
        Bundle bundle = new Bundle();
        if (query != null) {
            Iterator<String> it = query.keys();
            while (it.hasNext()) {
                String key = it.next();
                bundle.putString(key, query.optString(key));
            }
        }
        UriUtil.fillBundle(uri, bundle);
        // The mutable wrapper lets openPreloaded later swap the base context to the activity that
        // shows the page.
        MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(context);
        knbWebCompat.onCreate(mutableContextWrapper, bundle);
        knbWebCompat.onCreateView(LayoutInflater.from(mutableContextWrapper), null);
        knbWebCompat.setWebClientListener(new AbsOnWebClientListener() {
            @Override
            public void onPageFinished(String pageUrl) {
                callback.onReceiveValue(pageUrl);
            }
        });
        knbWebCompat.onActivityCreated((Bundle) null);

        return knbWebCompat;
    }

    /**
     * The first item cached for a key wins; later successes for the same key are not stored.
     */
    private void cacheItem(String key, PreloadItemExt item) {
        if (!items.containsKey(key)) {
            if (KNBWebManager.isDebug()) {
                Log.e("Preload", "console preload successful");
            }
            items.put(key, item);
        }
    }


    /**
     * Takes the page URL from the "url" query parameter of the intent's data, or else from the
     * whole data string. Only a URL whose own "preload" parameter is 1 or 2 is served. Any other
     * number, or no parameter, returns null, and a non-numeric value throws inside the try and
     * also returns null.
     */
    public KNBWebCompat openPreloaded(final Activity activity) {
        if (!PreloadConfig.isPreloadEnabled()) {
            return null;
        }
        try {
            final Intent i = activity.getIntent();
            if (i.getData() == null) {
                return null;
            }
            String url = i.getData().getQueryParameter("url");
            if (TextUtils.isEmpty(url)) {//没有url参数时使用整个data
                url = i.getData().toString();
            }
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            final Uri uri = Uri.parse(url);
            String preloadVal = uri.getQueryParameter("preload");
            if (TextUtils.isEmpty(preloadVal)) {
                return null;
            }
            int preload = Integer.parseInt(preloadVal);
            switch (preload) {
                case 1:
                case 2:
                    // The name produced by UriUtil.stripQuery must equal the key of a cached item.
                    String name = UriUtil.stripQuery(url);
                    PreloadItem item = items.get(name);
                    if (item == null) {
                        // The fallback takes a cached chain at any level from 0 to 3 and never
                        // starts a new preload, since minLevel is 0; persistent true also removes
                        // it from the cache.
                        item = obtainPreloadItem(activity.getApplicationContext(), 3, 0, name, true, null, null);
                        if (item == null) {
                            return null;
                        }
                    } else {
                        // Removing the direct hit gives this activity sole use of the WebView.
                        items.remove(name);
                    }
                    View view = item.webCompat.getWebView();
                    // Rebinding the wrapper makes the activity the WebView's base context instead
                    // of the context the WebView was created with.
                    if (view.getContext() instanceof MutableContextWrapper) {
                        ((MutableContextWrapper) view.getContext()).setBaseContext(activity);
                    }
                    KNBWebCompat webCompat = item.webCompat;
                    webCompat.setActivity(activity);
                    boolean isPermanent = preload == 2;
                    if (isPermanent)//延迟按同样配置重新预加载
                    {
                        // With preload=2, a fresh preload of the same chain, level and query is
                        // queued 300 ms later so the next open can find it in the cache; preload=1
                        // leaves nothing behind.
                        final Context applicationContext = activity.getApplicationContext();
                        final int level = item.level;
                        final String key = getItemKey(item.names);
                        JSONObject query = null;
                        if (item instanceof PreloadItemExt) {
                            PreloadItemExt ext = (PreloadItemExt) item;
                            query = ext.query;
                        }
                        final JSONObject finalQuery = query;
                        item.webCompat.getWebView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                createPreloadItem(applicationContext, level, key, finalQuery, null);
                            }
                        }, 300);

                    }
                    // JSONObject.quote turns url into an escaped JS string literal before it is
                    // set as TitansLoader.rawURL.
                    webCompat.getWebHandler().executeJs(String.format("javascript:if (window.TitansLoader) {window.TitansLoader.rawURL = %s;} console.log('window.TitansLoader.rawURL=' + window.TitansLoader.rawURL)", JSONObject.quote(url)));
                    return item.webCompat;
                default:
                    break;
            }
        } catch (Exception e) {
            if (KNBWebManager.isDebug()) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * The cache key is the last page name of a chain; a null list gives null.
     */
    String getItemKey(List<String> names) {
        return names != null ? names.get(names.size() - 1) : null;
    }

    /**
     * Reports a preload's outcome: onPreloaded receives the finished item, and onError receives a
     * message string.
     */
    public interface PreloadConfigCallback {
        void onPreloaded(PreloadItem item);

        void onError(String error);
    }

    static class PreloadWebViewManagerHolder {
        static final PreloadWebViewManager INSTANCE = new PreloadWebViewManager();
    }

}
