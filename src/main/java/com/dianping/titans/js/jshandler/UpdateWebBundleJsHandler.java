/*
 * Builds a single bundle update request from the page's scope and group and sends it down the
 * parent's shared update path, reusing the parent's listener for its result.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.service.OffBundleRequest;

import java.util.Collections;

import org.json.JSONObject;

/**
 * 更新单个bundle的JsHandler
 */
public class UpdateWebBundleJsHandler extends UpdateWebBundlesJsHandler {

    @Override
    public void exec() {
        JSONObject json = jsBean().params;

        String scope = json.optString("scope");
        // Scope is checked before the host, unlike the batch handler; an empty or missing scope
        // ends here, while an empty group is passed on as is.
        if (TextUtils.isEmpty(scope)) {
            jsCallbackErrorMsg("ill scope");
            return;
        }
        String key = json.optString("group");

        // 该字段代表是否自动注册
        boolean autoRegister = json.optBoolean("autoRegister", false);

        JsHost jsHost = jsHost();
        if (jsHost == null) {
            jsCallbackErrorMsg("no host");
            return;
        }
        Context context = jsHost.getContext();
        OffBundleRequest.IRequestListener requestListener = genRequestListener();
        // autoRegister becomes the request's force flag and is false when the page omits it.
        OffBundleRequest request = new OffBundleRequest.Builder()
                .setScope(scope)
                .setKey(key)
                .setForce(autoRegister)
                .setListener(requestListener)
                .build();
        // singletonList wraps the one request so the batch method can be used unchanged.
        triggerBundlesUpdate(context, Collections.singletonList(request));
    }
}
