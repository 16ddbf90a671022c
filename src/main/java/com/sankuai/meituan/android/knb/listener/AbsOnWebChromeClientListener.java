/*
 * Base class giving default bodies for every chrome-client callback, so a subclass overrides only
 * the ones it needs. Each default returns false and uses neither its arguments nor any passed
 * callback.
 */
package com.sankuai.meituan.android.knb.listener;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public abstract class AbsOnWebChromeClientListener implements OnWebChromeClientListener {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        return false;
    }
}
