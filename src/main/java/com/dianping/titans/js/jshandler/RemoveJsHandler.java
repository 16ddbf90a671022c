/*
 * Deletes one key from the private "jsbridge_storage" preferences file, then sends an empty reply.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.SharedPreferences;

public class RemoveJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String key = jsBean().params.optString("key");
        SharedPreferences sharedPreferences =
                jsHost().getContext().getSharedPreferences("jsbridge_storage", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the removal is on disk before the page hears back;
        // removing a missing key changes nothing.
        sharedPreferences.edit().remove(key).commit();
        jsCallback();
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
