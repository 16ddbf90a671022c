package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * Adds GIF-specific accessors to PicassoDrawable: the first frame, the frame count and the raw
 * bytes.
 */
public abstract class PicassoGifDrawable extends PicassoDrawable {
    public abstract Bitmap getFirstFrame();

    public abstract int getFrameCount();

    public abstract byte[] getGifBytes();
}
