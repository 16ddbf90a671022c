/*
 * Finds the service worker bound to the host's web view and passes the page's scope to its
 * notifyPageLoad on the runtime's async executor. With no worker, a fail status JSON is returned
 * instead.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.service.ServiceWorker;
import com.dianping.titans.service.ServiceWorkerManager;
import com.sankuai.meituan.android.knb.KNBRuntime;

/**
 * 注销ServiceWorker的JsHandler
 */
public class UnregisterServiceWorkerJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        final String scope = jsBean().params.optString("scope");
        final ServiceWorker worker = ServiceWorkerManager.getServiceWorker(jsHost().getWebView());
        if (worker == null) {
            jsCallback("{\"status\":\"fail\",\"errorMsg\":\"no worker\"}");
            return;
        }

        KNBRuntime.getRuntime().executeAsync(new Runnable() {
            @Override
            public void run() {
                worker.notifyPageLoad(scope);
            }
        });
        // This success callback is sent right after scheduling, without waiting for the Runnable
        // to run.
        jsCallback();
    }
}
