/*
 * Acts as the JsHost for callers without a WebView, so the URL, WebView, title bar and UI manager
 * are null and their setters do nothing. invoke builds a handler through JsHandlerFactory, keeps
 * it in handlers and runs it. Answers reach the JsCallback through jsCallback until destroy drops
 * it. The owner forwards activity results through onActivityResult and ends the bridge with
 * destroy.
 */
package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.js.jshandler.JsHandlerReportImpl;
import com.dianping.titans.js.jshandler.JsHandlerVerifyImpl;
import com.sankuai.meituan.android.knb.KNBWebManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs bridge calls that come without a web page (from Flutter): the handler runs against the
 * activity and every answer goes to the JsCallback. A method with no handler is answered as failed.
 */
public class BridgeManager implements JsHost {

    private Activity activity;
    private JsCallback callback;
    private final List<JsHandler> handlers = new ArrayList<>();

    public BridgeManager(Activity activity, JsCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * args is the JSON of the call's arguments; without it eventArgs stands for them.
     */
    public void invoke(String method, String eventArgs, String args) {
        // The callbackId is null because every answer goes to the one JsCallback, with no page
        // request to match it to.
        JsHandler handler = JsHandlerFactory.createJsHandler(this, method, args != null ? args : eventArgs, null);
        // Null means the method was empty or its handler could not be made; either way the caller
        // still gets one fail answer.
        if (handler == null) {
            JSONObject json = new JSONObject();
            try {
                json.put("status", "fail");
                json.put("errMsg", "no method " + method);
            } catch (Exception ignored) {
            }
            jsCallback(json);
            return;
        }
        handler.setJsHandlerVerifyStrategy(new JsHandlerVerifyImpl());
        handler.setJsHandlerReportStrategy(new JsHandlerReportImpl());
        // Kept before it runs, so later activity results and destroy reach it.
        handlers.add(handler);
        handler.doExec();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Walks a copy, so a handler that starts another call from its result, and so adds to
        // handlers, does not break the loop.
        for (JsHandler handler : new ArrayList<>(handlers)) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Ends the bridge: its handlers are dropped and get no more results.
     */
    public void destroy() {
        for (JsHandler handler : handlers) {
            // Dropped from the publish registry first, so a published action no longer reaches it
            // after onDestroy.
            JsHandlerFactory.unsubscribe(handler);
            handler.onDestroy();
        }
        handlers.clear();
        // With the callback gone, jsCallback drops any answer that comes later.
        callback = null;
    }

    @Override
    public Context getContext() {
        // Falls back to KNBWebManager's context when there is no activity.
        return activity != null ? activity : KNBWebManager.getContext();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public WebView getWebView() {
        return null;
    }

    @Override
    public ITitleBar getTitleBar() {
        return null;
    }

    @Override
    public void setTitleBar(BaseTitleBar titleBar) {
    }

    @Override
    public TitansUIManager getUIManager() {
        return null;
    }

    @Override
    public boolean isActivated() {
        return activity != null && !activity.isFinishing();
    }

    @Override
    public void startActivity(Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void subscribe(String action, JsHandler handler) {
        JsHandlerFactory.subscribe(action, handler);
    }

    @Override
    public void jsCallback(JSONObject result) {
        if (callback != null) {
            callback.jsCallback(result);
        }
    }
}
