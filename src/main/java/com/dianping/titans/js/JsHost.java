package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;

import com.dianping.titans.js.jshandler.JsHandler;

import org.json.JSONObject;

/**
 * What a bridge handler may ask of the place the call came from: a web page in the container, or
 * a caller without a page such as the Flutter bridge.
 */
public interface JsHost {

    Context getContext();

    Activity getActivity();

    String getUrl();

    boolean isActivated();

    void startActivity(Intent intent);

    void setBackgroundColor(int color);

    /**
     * The page WebView; null for a caller without a page.
     */
    WebView getWebView();

    /**
     * The page's title bar and the icons and colours it takes; null without a page.
     */
    ITitleBar getTitleBar();

    void setTitleBar(BaseTitleBar titleBar);

    TitansUIManager getUIManager();

    /**
     * The handler is called back each time the action is published.
     */
    void subscribe(String action, JsHandler handler);

    /**
     * Hands a call's result, with its callbackId, back to the caller.
     */
    void jsCallback(JSONObject result);
}
