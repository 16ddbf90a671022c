/*
 * Defers clipboard reads, writes and clears until the clipboard library reports that it is
 * initialized. Each public action wraps its work in an InitReadyCallback and registers it with
 * ClipboardUtil. It also keeps the callback in INIT_CALLBACKS, so unregisterInitCallbacks can
 * detach every one at once. All methods synchronize on the class, which guards that shared list.
 */
package com.sankuai.android.share.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.clipboard.ClipboardUtil;
import com.meituan.android.clipboard.IClipboardCallback;
import com.sankuai.android.share.util.LoganUtil;

import java.util.ArrayList;

public class ShareClipboardUtil {

    /**
     * Holds every callback this class has registered, in call order. The list grows by one per
     * public call and is emptied only by unregisterInitCallbacks.
     */
    private static final ArrayList<ClipboardUtil.InitReadyCallback> INIT_CALLBACKS =
            new ArrayList<>();

    /**
     * Once the clipboard is ready, reads both the clip text and the paste text for key. It reports
     * them to callback as onPasteText, then onText, then onFinish, with null or empty values
     * turned into "". The callback must be non-null, because it is dereferenced inside the ready
     * handler.
     */
    public static synchronized void getClipboardText(final Context context, final String key,
                                                     final ShareClipboardCallback callback) {
        ClipboardUtil.InitReadyCallback initCallback = new ClipboardUtil.InitReadyCallback() {
            @Override
            public void onInitReady() {
                LoganUtil.log("getPasteText-剪切板初始化成功");

                IClipboardCallback clipboardCallback = new IClipboardCallback() {

                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        callback.onFailure(e);
                    }
                };
                // getClipText also reports success or failure through clipboardCallback. That
                // callback forwards to callback and drops the integer failure code.
                CharSequence content = ClipboardUtil.getClipText(key, clipboardCallback);
                String pasteText = ClipboardUtil.getPasteText(key);
                String contenStr = TextUtils.isEmpty(content) ? "" : content.toString();
                String pasteTextStr = TextUtils.isEmpty(pasteText) ? "" : pasteText;
                callback.onPasteText(pasteTextStr);
                callback.onText(contenStr);
                callback.onFinish();
            }
        };
        ClipboardUtil.registerInitReadyCallback(context, initCallback);
        INIT_CALLBACKS.add(initCallback);
    }

    /**
     * Clears the text stored under key once the clipboard is ready; nothing is reported back to
     * the caller.
     */
    public static synchronized void clearClipText(final Context context, final String key) {
        ClipboardUtil.InitReadyCallback initCallback = new ClipboardUtil.InitReadyCallback() {
            @Override
            public void onInitReady() {
                LoganUtil.log("clearClipText-剪切板初始化成功");
                ClipboardUtil.clearText(key);
            }
        };
        ClipboardUtil.registerInitReadyCallback(context, initCallback);
        INIT_CALLBACKS.add(initCallback);
    }

    /**
     * Once the clipboard is ready, copies srcText together with pasteText under key. The library's
     * result reaches callback as onSuccess or onFailure, without the failure code.
     */
    public static synchronized void copyText(final Context context, final String key,
                                             final String srcText,
                                             final String pasteText, final ShareClipboardCallback callback) {
        ClipboardUtil.InitReadyCallback initCallback = new ClipboardUtil.InitReadyCallback() {
            @Override
            public void onInitReady() {
                LoganUtil.log("copyText-剪切板初始化成功");

                IClipboardCallback clipboardCallback = new IClipboardCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        callback.onFailure(e);
                    }
                };
                ClipboardUtil.copyText(key, srcText, pasteText, clipboardCallback);
            }
        };
        ClipboardUtil.registerInitReadyCallback(context, initCallback);
        INIT_CALLBACKS.add(initCallback);
    }

    /**
     * Unregisters each callback this class added, then empties the list, so a later call does not
     * unregister the same callbacks again.
     */
    public static synchronized void unregisterInitCallbacks() {
        for (ClipboardUtil.InitReadyCallback callback : INIT_CALLBACKS) {
            LoganUtil.log("unregisterInitReadyCallback-注销初始化callback");
            ClipboardUtil.unregisterInitReadyCallback(callback);
        }
        INIT_CALLBACKS.clear();
    }

    /**
     * Every hook has an empty body, so a caller overrides only the events it cares about.
     */
    public static abstract class ShareClipboardCallback {

        public void onSuccess() {

        }

        public void onFailure(Exception e) {

        }

        public void onText(String content) {

        }

        public void onFinish() {

        }

        public void onPasteText(String pasteText) {

        }
    }
}
