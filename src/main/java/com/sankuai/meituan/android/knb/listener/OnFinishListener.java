/*
 * Callback with one method that takes nothing and returns nothing.
 */
package com.sankuai.meituan.android.knb.listener;

public interface OnFinishListener {

    void onFinish();
}
