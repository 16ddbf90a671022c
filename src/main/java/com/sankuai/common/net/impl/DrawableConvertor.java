/*
 * Wraps the Bitmap decoded by a BitmapConvertor in a BitmapDrawable, reusing one BitmapConvertor
 * instance for every call.
 */
package com.sankuai.common.net.impl;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sankuai.common.net.Convertor;

import java.io.InputStream;

public class DrawableConvertor implements Convertor<Drawable> {
    private BitmapConvertor mBitmapConvertor = new BitmapConvertor();

    @Override
    public Drawable convert(InputStream stream) {
        // The BitmapDrawable constructor without a Resources argument is deprecated, hence the
        // suppression.
        @SuppressWarnings("deprecation")
        Drawable drawable = new BitmapDrawable(mBitmapConvertor.convert(stream));
        return drawable;
    }
}
