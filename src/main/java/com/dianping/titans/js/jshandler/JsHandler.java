package com.dianping.titans.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

import org.json.JSONObject;

/**
 * One bridge call being answered.
 */
public interface JsHandler {

    void setJsHost(JsHost host);

    void setJsBean(JsBean bean);

    JsBean jsBean();

    void setJsHandlerVerifyStrategy(JsHandlerVerifyStrategy strategy);

    void setJsHandlerReportStrategy(JsHandlerReportStrategy strategy);

    /**
     * 1 for a call that is answered as soon as it has run.
     */
    int jsHandlerType();

    void doExec();

    void jsCallback(JSONObject result);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
