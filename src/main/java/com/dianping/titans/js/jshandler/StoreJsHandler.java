/*
 * Writes the page's key and value into SharedConfig and calls back; empty or missing keys are not
 * rejected here, and no expiry is passed.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.utils.SharedConfig;

/**
 * 同步直接返回
 */
public class StoreJsHandler extends BaseJsHandler {

    @Override
    public int jsHandlerType() {
        return 1;
    }

    @Override
    public void exec() {
        String key = jsBean().params.optString("key");
        String value = jsBean().params.optString("value");
        SharedConfig.put(jsHost().getContext(), key, value);
        jsCallback();
    }

}
