package com.dianping.titans.client;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.KNBJsHost;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.JsHandlerReportImpl;
import com.dianping.titans.js.jshandler.JsHandlerVerifyImpl;

/**
 * A page's bridge calls that come through prompt("js://_?method=...") run here: the handler runs
 * against the host and its answer goes back through the host.
 */
public class TitansWebChromeClient extends WebChromeClient {

    protected final JsHost jsHost;

    public TitansWebChromeClient(JsHost host) {
        jsHost = host;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message == null || !message.startsWith("js://_")) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        JsHandler handler = JsHandlerFactory.createJsHandler(jsHost, message);
        // The prompt is confirmed before the handler runs, so the page gets an empty string at
        // once and never waits; the real answer arrives later through the host's jsCallback.
        result.confirm("");
        if (handler != null) {
            handler.setJsHandlerVerifyStrategy(new JsHandlerVerifyImpl());
            handler.setJsHandlerReportStrategy(new JsHandlerReportImpl());
            handler.doExec();
            if (jsHost instanceof KNBJsHost) {
                ((KNBJsHost) jsHost).addJsHandler(handler);
            }
        }
        // True even when no handler could be made, since the prompt has already been confirmed.
        return true;
    }
}
