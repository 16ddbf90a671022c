/*
 * Stand-in for the clipboard SDK (ClipboardUtil), not in the program: the SDK guards the system clipboard by a
 * scene key; here Android's clipboard is used directly once a context is known (init is then ready), the key
 * only names the call, and the text to paste is the last one the app copied.
 */
package com.meituan.android.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClipboardUtil {

    public interface InitReadyCallback {
        void onInitReady();
    }

    private static final List<InitReadyCallback> CALLBACKS = new CopyOnWriteArrayList<>();
    private static volatile ClipboardManager clipboard;
    private static volatile String pasteText;

    private ClipboardUtil() {
    }

    public static void registerInitReadyCallback(Context context, InitReadyCallback callback) {
        CALLBACKS.add(callback);
        if (clipboard == null) {
            clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (clipboard != null) {
            callback.onInitReady();
        }
    }

    public static void unregisterInitReadyCallback(InitReadyCallback callback) {
        CALLBACKS.remove(callback);
    }

    public static CharSequence getClipText(String key, IClipboardCallback callback) {
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            callback.onFailure(-1, new IllegalStateException("the clipboard is empty"));
            return null;
        }
        callback.onSuccess();
        return clip.getItemAt(0).getText();
    }

    public static String getPasteText(String key) {
        return pasteText;
    }

    public static void copyText(String key, String srcText, String textToPaste, IClipboardCallback callback) {
        if (clipboard == null) {
            callback.onFailure(-1, new IllegalStateException("the clipboard is not ready"));
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(key, srcText));
        pasteText = textToPaste;
        callback.onSuccess();
    }

    public static void clearText(String key) {
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(key, ""));
        }
        pasteText = null;
    }
}
