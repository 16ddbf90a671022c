/*
 * Callback returning one string, with no input from the caller.
 */
package com.sankuai.meituan.android.knb.listener;

public interface OnAppendUAListener {

    String getAppendUA();
}
