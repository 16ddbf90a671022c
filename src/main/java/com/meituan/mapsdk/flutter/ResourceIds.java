package com.meituan.mapsdk.flutter;

import com.sankuai.meituan.pai.R;

/**
 * The resources of the Flutter map's views, by the names the views use.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class Layout {
        public static final int custom_marker = R.layout.custom_marker;
    }

    public static final class Id {
        public static final int custom_markerview_image = R.id.custom_markerview_image;
        public static final int custom_markerview_text = R.id.custom_markerview_text;
    }
}
