/*
 * Glide decoder that reads only the stream side of an ImageVideoWrapper, decodes it with a
 * BitmapStreamDecoder and wraps the bitmap, backed by Picasso's bitmap pool, in a GifBitmapWrapper
 * with no GIF part.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import java.io.IOException;
import java.io.InputStream;

class PicassoImageVideoBitmapDecoder implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {
    private BitmapStreamDecoder bitmapDecoder;

    PicassoImageVideoBitmapDecoder(BitmapStreamDecoder bitmapResourceDecoder) {
        this.bitmapDecoder = bitmapResourceDecoder;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        Bitmap bitmapResult = null;
        // With a null stream no decode is attempted, and bitmapResult stays null when it is
        // wrapped below.
        InputStream is = source.getStream();
        if (is != null) {
            try {
                bitmapResult = bitmapDecoder.decode(is, width, height);
            } finally {
                if (is != null) {
                    try {
                        // Close failures are swallowed so they cannot replace the decoded bitmap
                        // or an exception from decode.
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        //组合成Resource
        BitmapResource bitmapResource = BitmapResource.obtain(bitmapResult, Picasso.bitmapPool());
        GifBitmapWrapper wrapper = new GifBitmapWrapper(bitmapResource, null);
        return new GifBitmapWrapperResource(wrapper);
    }

    @Override
    public String getId() {
        // The canonical class name is the decoder id that Glide mixes into cache keys, so renaming
        // the class changes those keys.
        return PicassoImageVideoBitmapDecoder.class.getCanonicalName();
    }
}
