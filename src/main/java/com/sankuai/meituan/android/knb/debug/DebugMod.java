/*
 * Keeps a static registry of debug options, each an Item with a title and an on/off flag, stored
 * in SparseArrays keyed by the ITEM_ constants. A handler can be attached to each key, either
 * strongly or through a weak reference; showDebugDialog lists every item with a label from its
 * handler or its own state and sends row clicks to that handler. getOptionValue lets other code
 * read an item's value, which is non-null only while the item is enabled. The static block
 * registers five items, and failures there or in getOptionValue are rethrown only when
 * KNBWebManager reports debug mode.
 */
package com.sankuai.meituan.android.knb.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.titans.service.ServiceWorkerManager;
import com.dianping.titansadapter.TitansWebManager;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.http.AppMockManager;

import java.lang.ref.WeakReference;

public final class DebugMod {
    /**
     * These keys double as dialog order, since SparseArray keeps its keys ascending and the dialog
     * walks it by index.
     */
    public static final int ITEM_UA_SWITCH = 0;
    public static final int ITEM_REFRESH = 1;
    public static final int ITEM_COPY_URL = 2;
    public static final int ITEM_APP_MOCK = 3;
    public static final int ITEM_OFFLINE_DEBUG = 4;

    private static final SparseArray<Item> items = new SparseArray<>();
    private static final SparseArray<IHandler> handlers = new SparseArray<>();
    /**
     * Handlers held weakly so a registering object can be collected; a strong handler for the same
     * key takes precedence.
     */
    private static final SparseArray<WeakReference<IHandler>> weakHandlers = new SparseArray<>();

    private static final DefaultHandler defaultHandler = new DefaultHandler();

    static {
        // If registration throws outside debug mode, the error is swallowed and the registry keeps
        // whatever items were added before the failure.
        try {
            addItem(ITEM_UA_SWITCH, new Item("TitansX/TitansNoX UA转换") {
                // Holds the first converted URL; once set, later calls return it regardless of the
                // params they pass.
                String cachedUrl;
                @Override
                public <T> T resolveValue(Class<T> clazz, Object... params) {
                    if (!TextUtils.isEmpty(cachedUrl)) {
                        return clazz.cast(cachedUrl);
                    }
                    // params[0] must be a String; for example "x TitansX y" becomes "x TitansNoX
                    // y" and the reverse, while a string with neither marker is cached unchanged.
                    String url = (String) params[0];
                    if (url.contains("TitansX")) {
                        url = url.replaceAll("TitansX", "TitansNoX");
                    } else if (url.contains("TitansNoX")) {
                        url = url.replaceAll("TitansNoX", "TitansX");
                    }
                    cachedUrl = url;
                    return clazz.cast(url);
                }
            }, defaultHandler);
            // No handler here, so clicking this row does nothing unless one is registered later.
            addItem(ITEM_REFRESH, new Item("刷新"), null);
            addItem(ITEM_COPY_URL, new Item("复制URL"), null);
            addItem(ITEM_APP_MOCK, new Item("AppMock"), defaultHandler);
            addItem(ITEM_OFFLINE_DEBUG, new Item("离线化调试"), defaultHandler);
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                throw t;
            }
        }
    }

    /**
     * 获取调试选项的值
     * @param i 调试项编号, 如{@link #ITEM_UA_SWITCH}
     * @param clazz 期望返回值的类型
     * @param params 参数
     * @param <T> 期望类型
     * @return 调试项生效时, 返回调试项指定的值, 否则为null
     */
    public static <T> T getOptionValue(int i, Class<T> clazz, Object... params) {
        try {
            Item item = items.get(i);
            if (item != null && item.enabled) {
                // Disabled or unknown items fall through to null, as do errors outside debug mode.
                return item.resolveValue(clazz, params);
            }
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                throw t;
            }
        }
        return null;
    }

    public static void registerHandler(int i, IHandler handler) {
        // Replaces any handler already registered for this key.
        handlers.put(i, handler);
    }

    private static void addItem(int i, Item item, IHandler handler) {
        items.put(i, item);
        if (handler != null) {
            registerHandler(i, handler);
        }
    }

    public static void showDebugDialog(Activity activity) {
        if (activity == null) {
            if (KNBWebManager.isDebug()) {
                throw new NullPointerException();
            }
            return;
        }
        // names[i] matches items index i, which lets the click listener map the dialog position
        // back through keyAt.
        String[] names = new String[items.size()];
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                stringBuilder.delete(0, stringBuilder.length());
            }
            stringBuilder.append(items.valueAt(i).title);
            int key = items.keyAt(i);
            IHandler handler = findHandler(key);
            String label = null;
            if (handler != null) {
                label = handler.getItemLabel(key);
            }
            // A null handler label falls back to the item's state text, but an empty one does not,
            // and an empty label adds no second line.
            if (label == null) {
                label = items.valueAt(i).getStateLabel();
            }
            if (!TextUtils.isEmpty(label)) {
                stringBuilder.append('\n').append(label);
            }
            names[i] = stringBuilder.toString();
        }
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.knb_debug_title))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog position equals the SparseArray index because names was
                        // filled in index order.
                        int key = items.keyAt(which);
                        IHandler handler = findHandler(key);
                        if (handler != null) {
                            handler.onClick(key, items.valueAt(which));
                        }
                    }
                }).show();
    }

    public static boolean isItemEnabled(int i) {
        Item item = items.get(i);
        return item != null && item.enabled;
    }

    public static void registerWeakHandler(int i, IHandler handler) {
        weakHandlers.put(i, new WeakReference<IHandler>(handler));
    }

    /**
     * Looks up the strong handler first, then the weak one; a collected weak handler yields null.
     */
    private static IHandler findHandler(int key) {
        IHandler handler = handlers.get(key);
        if (handler == null) {
            WeakReference<IHandler> reference = weakHandlers.get(key);
            if (reference != null) {
                handler = reference.get();
            }
        }
        return handler;
    }

    public static class Item {
        final String title;
        /**
         * Starts false, so every item is off and getOptionValue returns null until toggled.
         */
        boolean enabled;

        Item(String title) {
            this.title = title;
        }

        /**
         *
         * @param clazz 期望的类型
         * @param params 指定的参数,这项目配置决定
         * @param <T> 期望的类型
         * @return 根据入参决定的输出
         */
        <T> T resolveValue(Class<T> clazz, Object... params) {
            // The base item has no value; only subclasses that override this return one.
            return null;
        }

        /**
         * 切换该调试选项的状态，生效时则失效，否则生效
         *
         * @return 返回切换后的是否生效
         */
        public final boolean toggle() {
            enabled = !enabled;
            return enabled;
        }

        /**
         * 指定当前的状态的文本描述, 用于在顶层调试对话框展示, 如"开"/"关"等用于标识该项目配置是否生效
         *
         * @return 项目配置状态的文本描述
         */
        public String getStateLabel() {
            return enabled ? "开" : "关";
        }
    }

    private static class DefaultHandler implements IHandler {
        @Override
        public String getItemLabel(int key) {
            switch (key) {
                case DebugMod.ITEM_UA_SWITCH:
                    // Shows the user agent currently reported by TitansWebManager under the UA
                    // switch row.
                    return "will use: " + TitansWebManager.getUserAgent();
            }
            return null;
        }

        @Override
        public void onClick(int key, Item item) {
            // Flips the item, then mirrors its new state into the matching static flag; the UA
            // switch item is only toggled.
            item.toggle();
            if (key == DebugMod.ITEM_APP_MOCK) {
                AppMockManager.enabled = item.enabled;
            } else if (key == DebugMod.ITEM_OFFLINE_DEBUG) {
                ServiceWorkerManager.debug = item.enabled;
            }
        }
    }

    public interface IHandler {
        /**
         * 根据项目id, 返回项目标签
         *
         * @param key 项目编号
         * @return 返回的字符串表示项目存在子选项或需要检查或切换的状态描述, 如"TitansNoX". null表示不在添加其他描述
         */
        String getItemLabel(int key);

        /**
         * 点击按钮事件回调, 未必是切换状态, 如果需要, 请使用{@link Item#toggle()}
         *
         * @param key  项目编号
         * @param item 项目实例
         */
        void onClick(int key, Item item);
    }
}
