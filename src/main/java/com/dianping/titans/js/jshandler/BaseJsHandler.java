package com.dianping.titans.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

import org.json.JSONObject;

/**
 * Runs one bridge call (exec) and answers it through its host: "status" is "success" unless the
 * handler set it, and the call's callbackId goes along.
 */
public abstract class BaseJsHandler implements JsHandler {

    private JsHost jsHost;
    private JsBean jsBean;
    protected JsHandlerVerifyStrategy jsHandlerVerifyStrategy;
    protected JsHandlerReportStrategy jsHandlerReportStrategy;

    @Override
    public void setJsHost(JsHost host) {
        jsHost = host;
    }

    public JsHost jsHost() {
        return jsHost;
    }

    @Override
    public void setJsBean(JsBean bean) {
        jsBean = bean;
    }

    @Override
    public JsBean jsBean() {
        return jsBean;
    }

    @Override
    public void setJsHandlerVerifyStrategy(JsHandlerVerifyStrategy strategy) {
        jsHandlerVerifyStrategy = strategy;
    }

    @Override
    public void setJsHandlerReportStrategy(JsHandlerReportStrategy strategy) {
        jsHandlerReportStrategy = strategy;
    }

    @Override
    public int jsHandlerType() {
        return 0;
    }

    @Override
    public void doExec() {
        if (!isApiSupported()) {
            jsCallbackErrorMsg("not supported: " + (jsBean != null ? jsBean.method : null));
            return;
        }
        if (jsHandlerReportStrategy != null) {
            jsHandlerReportStrategy.report(this);
        }
        exec();
    }

    public abstract void exec();

    public void jsCallback() {
        jsCallback(new JSONObject());
    }

    @Override
    public void jsCallback(JSONObject result) {
        if (jsHost == null) {
            return;
        }
        JSONObject json = result != null ? result : new JSONObject();
        try {
            if (!json.has("status")) {
                json.put("status", "success");
            }
            json.put("callbackId", jsBean.callbackId);
        } catch (Exception ignored) {
        }
        jsHost.jsCallback(json);
    }

    /**
     * The answer given as JSON text.
     */
    public void jsCallback(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (Exception e) {
            jsCallbackErrorMsg("invalid result: " + e.getMessage());
            return;
        }
        jsCallback(json);
    }

    public void jsCallbackErrorMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "fail");
            json.put("errMsg", msg);
        } catch (Exception ignored) {
        }
        jsCallback(json);
    }

    /**
     * A failed call with the handler's error code and message.
     */
    public void jsCallbackError(int errorCode, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "fail");
            json.put("errorCode", errorCode);
            json.put("errMsg", msg);
        } catch (Exception ignored) {
        }
        jsCallback(json);
    }

    /**
     * False when what the handler needs is not set up in this app; the call is then answered as
     * failed without running.
     */
    public boolean isApiSupported() {
        return true;
    }

    /**
     * The handler's signature, for a bridge that checks signed handlers; none by default.
     */
    public String getSignature() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
