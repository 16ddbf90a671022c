/*
 * Base for bitmap transformations that borrow and return bitmaps through Picasso's shared bitmap
 * pool and carry an output size that stays 0 by 0 until setSize is called.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class BitmapTransformation implements Transformation {

    protected Context context;
    protected int outWidth;
    protected int outHeight;

    public BitmapTransformation(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained; a null
        // context throws here.
        this.context = context.getApplicationContext();
    }

    protected Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
        return Picasso.bitmapPool().get(width, height, config);
    }

    protected void releaseBitmap(Bitmap bitmap) {
        Picasso.bitmapPool().put(bitmap);
    }

    public void setSize(int outWidth, int outHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;
    }
}
