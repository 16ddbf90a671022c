// Stand-in for the mini-program engine's (MMP) API base class: the engine reads the page's JSON into the
// API's parameter class, calls onInvoke with the API's name, and hands the answer back to the page.
// Activity results come back through ApiRegistry.onActivityResult.
package com.meituan.mmp.lib.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.main.IApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiFunction<P, R> {
    Context context;
    Activity activity;
    AppConfig appConfig;

    public abstract void onInvoke(String apiName, P params, IApiCallback callback);

    public static JSONObject codeJson(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void startActivityForResult(Intent intent, IApiCallback callback) {
        activity.startActivityForResult(intent, ApiRegistry.pendForResult(this, callback));
    }

    public void onActivityResult(int resultCode, Intent data, IApiCallback callback) {
    }
}
