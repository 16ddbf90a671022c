package com.sankuai.meituan.pai.map;

import com.sankuai.meituan.pai.R;

/**
 * The look of a map point that counts tasks, by its tag code (1 calling, 2 training, any other
 * shooting): its background, the larger one when the point is picked, and its text colour.
 */
public final class MarkerStyles {

    private MarkerStyles() {
    }

    public static int getBackgroundRes(boolean isBigger, int tagCode) {
        switch (tagCode) {
            case 1:
                return isBigger ? R.mipmap.icon_map_type_call_count : R.mipmap.icon_map_type_call_counted;
            case 2:
                return isBigger ? R.mipmap.icon_map_type_train_count : R.mipmap.icon_map_type_traine_counted;
            default:
                return isBigger ? R.mipmap.icon_map_type_pai_counted : R.mipmap.icon_map_type_pai_count;
        }
    }

    /** A colour resource id. */
    public static int getTextColorRes(int tagCode) {
        switch (tagCode) {
            case 1:
                return R.color.color_F4A041;
            case 2:
                return R.color.color_46C5B3;
            default:
                return R.color.color_29A0E6;
        }
    }
}
