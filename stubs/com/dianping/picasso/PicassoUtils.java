// Stand-in for the Picasso dynamic-view engine's unit helpers (an outside SDK): converts between pixels
// and density-independent pixels.
package com.dianping.picasso;

import android.content.Context;

public class PicassoUtils {

    public static int dip2px(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dip(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
