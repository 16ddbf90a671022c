/*
 * Callback contract that receives a JsNativeCommandResult.
 */
package com.meituan.android.interfaces;

public interface JsResponseHandler {
    void handleResult(JsNativeCommandResult result);
}
