/*
 * Registers a service worker for this call's WebView using the script and scope params. The reply
 * is a hand-built JSON string: success when the listener reports error code 0, and fail otherwise.
 * It also fails with "no worker" when the manager has none for this WebView.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.service.ServiceWorker;
import com.dianping.titans.service.ServiceWorkerManager;

import org.json.JSONObject;

/**
 * 为当前 WebView 注册 service worker
 */
public class RegisterServiceWorkerJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String script = jsBean().params.optString("script");
        String scope = jsBean().params.optString("scope");
        ServiceWorker serviceWorker = ServiceWorkerManager.getServiceWorker(jsHost().getWebView());
        if (serviceWorker != null) {
            serviceWorker.register(scope, script, new ServiceWorker.IRegisterListener() {
                @Override
                public void onRegisterResult(String scope, int errorCode, String errorMsg) {
                    if (errorCode == 0) {
                        jsCallback("{\"status\":\"success\"}");
                    } else {
                        // JSONObject.quote escapes and wraps the message, so quotes or backslashes
                        // in it still give valid JSON.
                        jsCallback("{\"status\":\"fail\",\"errorMsg\":" + JSONObject.quote(errorMsg) + "}");
                    }
                }
            });
        } else {
            jsCallback("{\"status\":\"fail\",\"errorMsg\":\"no worker\"}");
        }
    }
}
