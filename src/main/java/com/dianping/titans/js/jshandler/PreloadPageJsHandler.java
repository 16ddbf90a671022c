/*
 * Handles a JavaScript bridge call that asks for a web page to be preloaded. It reads level,
 * minLevel and name from the call's JSON arguments and checks each one; the first check that fails
 * sends its own error text and stops before the preload manager is contacted. When all pass, they
 * go with the optional query object to the shared PreloadWebViewManager, and its callback answers
 * the page with success or the manager's error message.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.preload.PreloadItem;
import com.sankuai.meituan.android.knb.preload.PreloadWebViewManager;

import org.json.JSONObject;

public class PreloadPageJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JSONObject argsJson = jsBean().argsJson;
        if (argsJson == null) {
            jsCallbackErrorMsg("no args");
            return;
        }

        int level;
        try {
            // optString gives an empty string for a missing key, which is reported as "no level";
            // a present but non-integer value such as "2.5" makes parseInt throw and is reported
            // as "level error".
            String levelStr = argsJson.optString("level");
            if (TextUtils.isEmpty(levelStr)) {
                jsCallbackErrorMsg("no level");
                return;
            }
            level = Integer.parseInt(levelStr);
        } catch (Exception e) {
            jsCallbackErrorMsg("level error");
            return;
        }
        int minLevel;
        try {
            String minLevelStr = argsJson.optString("minLevel");
            if (TextUtils.isEmpty(minLevelStr)) {
                jsCallbackErrorMsg("no minLevel");
                return;
            }
            minLevel = Integer.parseInt(minLevelStr);
        } catch (Exception e) {
            jsCallbackErrorMsg("minLevel error");
            return;
        }
        String name = argsJson.optString("name");
        if (TextUtils.isEmpty(name)) {
            jsCallbackErrorMsg("no name");
            return;
        }
        // query is optional: optJSONObject yields null when the key is absent or is not an object,
        // and that null is passed on to the manager.
        JSONObject query = argsJson.optJSONObject("query");

        final PreloadWebViewManager preloadWebViewManager = PreloadWebViewManager.getInstance();
        // The application context is passed instead of the host's own context. Either callback
        // ends the bridge call, and success returns no result data to the page.
        preloadWebViewManager.obtainPreloadItem(jsHost().getContext().getApplicationContext(), level, minLevel, name, false, query, new PreloadWebViewManager.PreloadConfigCallback() {
            @Override
            public void onPreloaded(PreloadItem preloadItem) {
                jsCallback();
            }

            @Override
            public void onError(String msg) {
                jsCallbackErrorMsg(msg);
            }
        });
    }
}
