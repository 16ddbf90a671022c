/*
 * Lists two fit choices: by width or by height.
 */
package com.meituan.qcs.android.map.model;

public enum RestrictBoundsFitMode {
    FIT_WIDTH,
    FIT_HEIGHT
}
