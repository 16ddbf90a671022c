/*
 * Callback taking a subset of WebChromeClient events: console messages and file choosing, with a
 * multi-file Uri[] path and a single-Uri openFileChooser path. Each method returns a boolean.
 */
package com.sankuai.meituan.android.knb.listener;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public interface OnWebChromeClientListener {

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    boolean openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);
}
