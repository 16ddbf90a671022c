package com.sankuai.android.share.base;

/**
 * How a post to one platform ended.
 */
public enum ShareResult {
    SUCCESS,
    FAILED,
    CANCEL
}
