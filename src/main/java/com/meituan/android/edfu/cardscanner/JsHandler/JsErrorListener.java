package com.meituan.android.edfu.cardscanner.JsHandler;

/**
 * Told when a page's scan call cannot be turned into a scan.
 */
public interface JsErrorListener {
    void onJsError(int code, String message);
}
