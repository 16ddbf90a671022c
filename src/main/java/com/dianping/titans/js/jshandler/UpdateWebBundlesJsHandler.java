/*
 * Turns the page's "data" array of scope and group items into bundle update requests and starts
 * them through OffResManager. The page first gets a callback telling whether the update started,
 * and results reach the page through the listener built by genRequestListener. The single-bundle
 * handler extends this class, reusing genRequestListener and triggerBundlesUpdate.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.service.OffBundleRequest;
import com.dianping.titans.service.OffResManager;
import com.dianping.titans.service.SWException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新一批bundle的JsHandler
 */
public class UpdateWebBundlesJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JsHost jsHost = jsHost();
        if (jsHost == null) {
            jsCallbackErrorMsg("no host");
            return;
        }

        JSONObject json = jsBean().params;
        // 该字段代表是否自动注册
        boolean autoRegister = json.optBoolean("autoRegister", false);

        // 该字段列出需要捡出的所有bundle
        final JSONArray items = json.optJSONArray("data");
        // A missing "data" key and an empty array both give zero length and end with "no data".
        final int lens = items == null ? 0 : items.length();
        if (lens == 0) {
            jsCallbackErrorMsg("no data");
            return;
        }
        // 请求监听器
        final OffBundleRequest.IRequestListener requestListener = genRequestListener();
        List<OffBundleRequest> requests = new ArrayList<>(lens);
        JSONObject item;
        for (int i = 0; i < lens; i += 1) {
            item = items.optJSONObject(i);
            // Entries that are not objects are skipped, so the list may hold fewer requests than
            // lens, or none; an empty list still goes to triggerBundlesUpdate.
            if (item == null) {
                continue;
            }
            // Missing scope or group fields become empty strings; every request shares the same
            // force flag and one listener instance.
            requests.add(
                    new OffBundleRequest.Builder()
                            .setScope(item.optString("scope"))
                            .setKey(item.optString("group"))
                            .setForce(autoRegister)
                            .setListener(requestListener)
                            .build()
            );
        }
        triggerBundlesUpdate(jsHost.getContext(), requests);
    }

    /**
     * Builds one listener that a whole call shares; each time it is invoked it sends a JSON
     * callback whose "status" is always "action".
     */
    protected OffBundleRequest.IRequestListener genRequestListener() {
        return new OffBundleRequest.IRequestListener() {
            
            @Override
            public void onFailure(OffBundleRequest request, Throwable e) {
                // 定义通信内容
                String msg;
                int errorCode;
                try {
                    JSONObject json = new JSONObject();
                    // js callback 的状态仅代表行为，而不代表该操作是否成功
                    json.put("status", "action");
                    // An SWException keeps its own message and code, any other throwable gets code
                    // -5, and a null throwable is reported as "succeed" with code 1.
                    if (e instanceof SWException) {
                        msg = e.getMessage();
                        errorCode = ((SWException) e).getCode();
                    } else if (e != null) {
                        msg = e.getMessage();
                        errorCode = -5;
                    } else {
                        msg = "succeed";
                        errorCode = 1;
                    }
                    json.put("errMsg", msg);
                    json.put("errorCode", errorCode);
                    // Echoing scope and group lets the page tell which bundle a result belongs to
                    // when many requests share this listener.
                    json.put("scope", request.getScope());
                    json.put("group", request.getKey());
                    jsCallback(json);
                } catch (Throwable t) {
                    // ignore error
                }
            }
        };
    }

    /**
     * 触发bundle更新
     */
    protected void triggerBundlesUpdate(Context context, List<OffBundleRequest> requests) {
        // 仅代表是否启动了更新
        boolean result = OffResManager.requestUpdates(context, requests);
        // true only means the update was started; the page gets a plain callback now, and
        // per-bundle results come through the listener.
        if (result) {
            jsCallback();
            return;
        }
        // When the update is not started, the wait time is added as retryAfter only if positive;
        // e.g. a wait of 0 leaves the field out.
        long retryAfter = OffResManager.getWaitTime();
        try {
            JSONObject json = new JSONObject();
            json.put("status", "fail");
            json.put("errMsg", "not start update");
            json.put("errorCode", -1);
            if (retryAfter > 0) {
                json.put("retryAfter", retryAfter);
            }
            jsCallback(json);
        } catch (Exception ignored) {
            // ignore error
        }
    }
}
