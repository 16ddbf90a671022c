package com.sankuai.android.share.base;

import android.graphics.Bitmap;

/**
 * Told the picture of the content once it is loaded, or why it could not be.
 */
public interface ShareImageListener {
    void onImageLoaded(Bitmap bitmap);

    void onImageError(Exception e);
}
