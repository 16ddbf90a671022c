package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

/**
 * Adds GIF-specific accessors to GlideDrawable: the first frame, the frame count and the raw
 * bytes.
 */
public abstract class PicassoGifDrawable extends GlideDrawable {
    public abstract Bitmap getFirstFrame();

    public abstract int getFrameCount();

    public abstract byte[] getGifBytes();
}
