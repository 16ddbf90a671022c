package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.JsHost;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.Collections;
import java.util.List;

/**
 * A page from a host in the "access_white" list may call every method; any other page gets no
 * method list granted (no access service answers here).
 */
public class JsHandlerVerifyImpl implements JsHandlerVerifyStrategy {

    public interface BridgeAccessCallback {
        void onAllowed();

        void onAllowedMethods(List<String> methods);
    }

    public void verify(JsHost host, String url, BridgeAccessCallback callback) {
        if (UriUtil.matchesHostSuffix(url, KNBConfig.getValue("access_white", KNBConfig.accessWhiteList))) {
            callback.onAllowed();
        } else {
            callback.onAllowedMethods(Collections.<String>emptyList());
        }
    }
}
