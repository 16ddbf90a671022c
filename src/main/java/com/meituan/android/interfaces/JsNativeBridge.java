/*
 * Contract for a bridge that runs a command given as string data and returns a string. It holds
 * the WebView, Activity and view listener it works with, exposes its module manager, and can
 * evaluate scripts or dispatch event data.
 */
package com.meituan.android.interfaces;

import android.app.Activity;
import android.webkit.WebView;

public interface JsNativeBridge {

    String executeCommand(String data);

    void setWebView(WebView webView);
    WebView getWebView();

    void setActivity(Activity activity);
    Activity getActivity();

    void setViewListener(JsViewListener viewListener);
    JsViewListener getViewListener();

    JsNativeModuleManager getModuleManager();

    void evaluateScript(String script);
    void dispatchEvent(String eventData);
}
