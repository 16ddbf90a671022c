package com.dianping.titans.js.jshandler;

import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

/**
 * Logs each bridge call when the app runs in debug mode.
 */
public class JsHandlerReportImpl implements JsHandlerReportStrategy {

    @Override
    public void report(JsHandler handler) {
        if (KNBWebManager.isDebug()) {
            Log.d("knb_bridge", handler.jsBean().method + " " + handler.jsBean().args);
        }
    }
}
