/*
 * Notification callback with a single method taking no arguments and returning nothing.
 */
package com.sankuai.meituan.android.knb.listener;

public interface OnHiddenListener {

    void onHidden();
}
