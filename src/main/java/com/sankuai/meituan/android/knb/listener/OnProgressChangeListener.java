/*
 * Callback receiving a new progress value as an int.
 */
package com.sankuai.meituan.android.knb.listener;

public interface OnProgressChangeListener {

    void onProgressChanged(int newProgress);
}
