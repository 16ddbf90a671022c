/*
 * Callback answering one argument-free yes-or-no question about touch filtering.
 */
package com.sankuai.meituan.android.knb.listener;

public interface OnFilterTouchListener {

    boolean shouldFilterTouch();

}
