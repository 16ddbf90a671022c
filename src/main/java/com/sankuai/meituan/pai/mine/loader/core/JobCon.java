/*
 * Event codes that Job passes to notifyListener to pick a callback.
 */
package com.sankuai.meituan.pai.mine.loader.core;

public class JobCon {
    public static final int TYPE_START = 1;
    public static final int TYPE_SUCCESS = 2;
    public static final int TYPE_FAILURE = 3;
}
