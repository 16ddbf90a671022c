/*
 * Saves a key and value from the page through StorageUtil and calls back; the "level" param is
 * passed as the expiry argument.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;

public class SetStorageJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String key = jsBean().params.optString("key");
        // optString gives an empty string for a missing key, so absent and empty keys both fail
        // here.
        if (TextUtils.isEmpty(key)) {
            jsCallbackErrorMsg("empty key");
            return;
        }
        String value = jsBean().params.optString("value");
        int exptime = jsBean().params.optInt("level");
        StorageUtil.save(jsHost().getContext(), key, value, exptime);
        jsCallback();
    }
}
