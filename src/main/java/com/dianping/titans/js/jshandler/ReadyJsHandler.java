/*
 * Answers a page's ready call. It replies at once when the page URL's host matches a suffix in the
 * access whitelist ("access_white" config, falling back to the built-in list) or when the verify
 * strategy is not a JsHandlerVerifyImpl. Otherwise the reply waits for the verifier, and both its
 * allowed paths reply the same way.
 */
package com.dianping.titans.js.jshandler;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.List;

public class ReadyJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String url = jsHost().getUrl();
        if (UriUtil.matchesHostSuffix(url, KNBConfig.getValue("access_white", KNBConfig.accessWhiteList),
                false)
                || !(jsHandlerVerifyStrategy instanceof JsHandlerVerifyImpl)) {
            jsCallback();
            return;
        }
        ((JsHandlerVerifyImpl) jsHandlerVerifyStrategy).verify(jsHost(), url,
                new JsHandlerVerifyImpl.BridgeAccessCallback() {

                    @Override
                    public void onAllowed() {
                        jsCallback();
                    }

                    @Override
                    public void onAllowedMethods(List<String> list) {
                        jsCallback();
                    }
                });
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }

}
