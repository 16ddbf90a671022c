/*
 * Supplies a single shared Picasso transformation that rounds each loaded bitmap's corners. It
 * hands the bitmap to ImageUtils.toRoundedCorners with the bitmap's own width as the corner
 * argument.
 */
package com.sankuai.android.share.keymodule.shareChannel.password.view;

import android.graphics.Bitmap;

import com.sankuai.common.utils.ImageUtils;
import com.squareup.picasso.Transformation;

public class RoundTransformation implements Transformation {

    /**
     * Holds no state, so one instance can serve every image request.
     */
    private static final RoundTransformation instance = new RoundTransformation();

    public static RoundTransformation getInstance() {
        return instance;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return ImageUtils.toRoundedCorners(source, source.getWidth(), 0);
    }

    @Override
    public String key() {
        // Picasso caches transformed results under this key, so it must stay unique to this
        // transformation; changing it stops old cached results from matching.
        return "com.sankuai.android.share.keymodule.shareChannel.password.view.RoundTransformation";
    }
}
