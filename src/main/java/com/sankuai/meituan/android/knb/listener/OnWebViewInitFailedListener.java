/*
 * Callback receiving a Throwable when web view initialization fails.
 */
package com.sankuai.meituan.android.knb.listener;

public interface OnWebViewInitFailedListener {

    void onInitFailed(Throwable throwable);
}
