package com.dianping.titans.widget;

import android.graphics.drawable.Drawable;

/**
 * Builds title bars that a page describes; their icons come by name from a ResourceProvider.
 */
public final class DynamicTitleParser {

    public interface ResourceProvider {
        Drawable getDrawable(String iconTitle);
    }

    private DynamicTitleParser() {
    }
}
