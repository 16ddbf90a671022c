/*
 * Callback interface: one boolean decision taken for a given URL string.
 */
package com.sankuai.meituan.android.knb.listener;

/**
 * 是否需要wrapUrl
 */
public interface NeedWrapUrlListener {

    boolean shouldWrapUrl(String url);
}
