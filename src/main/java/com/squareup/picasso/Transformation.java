package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * Turns a loaded bitmap into the one shown; key names the change, so that changed bitmaps are
 * cached apart from the originals.
 */
public interface Transformation {
    Bitmap transform(Bitmap source);

    String key();
}
