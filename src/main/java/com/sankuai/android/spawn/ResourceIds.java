package com.sankuai.android.spawn;

import com.sankuai.meituan.pai.R;

/**
 * The resources of the spawn widgets, by the names the widgets use.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class styleable {
        public static final int[] MtToolbar = R.styleable.MtToolbar;
        public static final int MtToolbar_navPaddingLeft = R.styleable.MtToolbar_navPaddingLeft;
        public static final int MtToolbar_navPaddingRight = R.styleable.MtToolbar_navPaddingRight;
        public static final int MtToolbar_navUseTitle = R.styleable.MtToolbar_navUseTitle;
    }
}
