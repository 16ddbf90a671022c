/*
 * Drives one preload through its config chain after the manager posts run to the main looper. run
 * either creates the WebView for the first page or, for an existing container, starts the next
 * level, and then listens for messages from the page. Each level starts with a
 * TitansLoader.invokePreload call and ends when the page posts back a message with the same level
 * and name. Code 0 moves on until maxLevel is reached, and any other code tears the task down.
 * Levels here are positions in configItems, starting from -1 for a fresh preload.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.listener.OnMessageReceiveListener;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.List;

import org.json.JSONObject;

class PreloadPageTask implements OnMessageReceiveListener, Runnable {
    PreloadWebViewManager.PreloadConfigCallback callback;
    Context context;
    /**
     * Index in configItems of the level started last; -1 means nothing has started yet.
     */
    int currentLevel;
    int maxLevel;
    PreloadItemExt item;
    KNBWebCompat webCompat;
    List<String> names;
    List<PreloadEntity.PreloadConfigItem> configItems;
    String key;

    PreloadPageTask(PreloadWebViewManager.PreloadConfigCallback callback, Context context, int curLevel, int maxLevel, PreloadItemExt item) {
        this.callback = callback;
        this.context = context;
        this.maxLevel = maxLevel;
        this.currentLevel = curLevel;
        this.item = item;
        this.webCompat = this.item != null ? this.item.webCompat : null;
        this.names = item.names;
        this.configItems = item.configItems;
        this.key = PreloadWebViewManager.getInstance().getItemKey(names);
    }


    @Override
    public void run() {
        // Example: a fresh task has currentLevel -1, so nextLevel is 0 and the first chain entry
        // is loaded; an upgrade from level 1 starts at index 2. If the chain has no entry at
        // nextLevel, nothing happens and no callback fires.
        int nextLevel = currentLevel + 1;
        if (nextLevel < configItems.size()) {
            final PreloadEntity.PreloadConfigItem configItem = configItems.get(nextLevel);
            currentLevel = nextLevel;
            if (webCompat == null) {//首屏
                // The first entry's name is used as the URL, and its JS runs only once the page
                // reports that it finished loading.
                webCompat = PreloadWebViewManager.getInstance().createWebCompat(context, configItem.name, item != null ? item.query : null, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        onResult(value);
                    }

                    public void onResult(String value) {
                        //页面加载结束后，执行当前层级的js
                        if (KNBWebManager.isDebug()) {
                            Log.e("Preload", String.format("executePreloadJS console curLevel:%d,name:%s", currentLevel, configItem.name));
                        }
                        invokeJs(currentLevel, configItem.name, configItem.content);
                    }
                });
            } else {//升级
                if (KNBWebManager.isDebug()) {
                    Log.e("Preload", String.format("upgrade level:%d,nextLevel:%d,name:%s,content:%s", maxLevel, nextLevel, configItem.name, configItem.content.toString()));
                }
                // The container already holds the page loaded by an earlier run, so the next
                // level's JS runs at once.
                invokeJs(nextLevel, configItem.name, configItem.content);
            }
            // Registering here routes the page's result messages to onJsResult.
            webCompat.addMessageListener(this);
        }
    }


    private void invokeJs(int level, String name, JSONObject content) {
        // Builds a javascript: URL that calls window.TitansLoader.invokePreload(level, 'name',
        // content), with content inlined as a JSON literal.
        String js = String.format("javascript:window.TitansLoader.invokePreload(%d, '%s', %s);", level, name, content.toString());
        webCompat.getWebHandler().executeJs(js);
    }

    /**
     * Worked case for chain [A, B, C] with maxLevel 2: replies (0, A, 0) and (1, B, 0) start
     * levels 1 and 2, and (2, C, 0) completes the item. A reply whose level or name does not match
     * the current step is ignored.
     */
    void onJsResult(int level, String name, int code) {
        if (level == currentLevel && TextUtils.equals(name, configItems.get(currentLevel).name)) {
            if (KNBWebManager.isDebug()) {
                Log.e("Preload", String.format("console level:%d,code:%d,name:%s", level, code, name));
            }
            if (code == 0) {//预加载成功
                if (currentLevel == maxLevel)//已预加载到最大层级
                {
                    // Writing the container and level back to the item before the callback lets
                    // the manager cache the finished page and hand it out.
                    item.webCompat = webCompat;
                    item.level = maxLevel;
                    if (callback != null) {
                        callback.onPreloaded(item);
                    }
                    // Removing the listener means later messages from this page no longer reach
                    // this task.
                    webCompat.removeMessageListener(this);
                } else if (currentLevel < maxLevel) {//处理下一个js
                    final int nextLevel = currentLevel + 1;
                    final PreloadEntity.PreloadConfigItem nextConfigItem = configItems.get(nextLevel);
                    if (KNBWebManager.isDebug()) {
                        Log.e("Preload", String.format("will load js console nextLevel:%d,content:%s,name:%s", nextLevel, nextConfigItem.content.toString(), nextConfigItem.name));
                    }
                    invokeJs(nextLevel, nextConfigItem.name, nextConfigItem.content);
                    // currentLevel advances to the level just sent, so the next reply is checked
                    // against it.
                    currentLevel = nextLevel;
                }
            } else {
                webCompat.removeMessageListener(this);
                if (!KNBWebManager.isDebug()) {
                    // In debug builds the failed container is not destroyed.
                    PreloadWebViewManager.getInstance().destroyCompat(webCompat);
                }
                if (callback != null) {
                    callback.onError("js error code=" + code);
                }

            }
        }

    }

    @Override
    public void onMessageReceive(JSONObject message) {
        // optInt and optString fall back to 0 and "", so a message without a level is treated as
        // level 0.
        onJsResult(message.optInt("level"), message.optString("name"), message.optInt("code"));
    }

    @Override
    public String getName() {
        // Fixed name that this listener reports through the OnMessageReceiveListener contract.
        return "preload";
    }
}
