/*
 * Registers this handler with the host as the subscriber for the named action, then calls back at
 * once.
 */
package com.dianping.titans.js.jshandler;

/**
 * 订阅指定的action
 */
public class SubscribeJsHandler extends BaseJsHandler {
    @Override
    public int jsHandlerType() {
        return 1;
    }

    @Override
    public void exec() {
        String action = jsBean().params.optString("action");
        jsHost().subscribe(action, this);
        jsCallback();
    }
}
