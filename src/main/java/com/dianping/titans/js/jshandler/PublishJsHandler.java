/*
 * Turns a bridge publish call into an Android broadcast: the action and data params become an
 * Intent limited to this app's package, which is sent in-process or system-wide depending on
 * level, and then the factory is notified with the raw params. The JS callback fires after the try
 * block whether or not sending succeeded, and carries a fail status only when something in that
 * block threw.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.titans.js.JsHandlerFactory;

import org.json.JSONObject;

public class PublishJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String action = jsBean().params.optString("action");
        String data = jsBean().params.optString("data");
        // Any level other than 1 takes the system broadcast path, including the default 0 when the
        // param is absent.
        int level = jsBean().params.optInt("level", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            Context context = jsHost().getContext();
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra("data", data);
            // level 1 只在本进程内广播
            if (level == 1) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                context.sendBroadcast(intent);
            }
            JsHandlerFactory.notifyPublish(jsBean().params);
        } catch (Exception e) {
            try {
                jsonObject.put("status", "fail");
            } catch (Exception ignored) {
            }
        }

        jsCallback(jsonObject);
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
