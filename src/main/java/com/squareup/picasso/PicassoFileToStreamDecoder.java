/*
 * Glide decoder that reads a file through a BitmapStreamDecoder and wraps the bitmap, backed by
 * Picasso's bitmap pool, in a GifBitmapWrapper whose GIF part is always null.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class PicassoFileToStreamDecoder implements ResourceDecoder<File, GifBitmapWrapper> {

    private BitmapStreamDecoder streamDecoder;

    PicassoFileToStreamDecoder(BitmapStreamDecoder streamDecoder) {
        this.streamDecoder = streamDecoder;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(File source, int width, int height) throws IOException {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = new FileInputStream(source);
            bitmap = streamDecoder.decode(is, width, height);
        } finally {
            if (is != null) {
                try {
                    // A failure while closing is swallowed so it cannot replace a decoded bitmap
                    // or an exception already in flight.
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        BitmapResource bitmapResource = BitmapResource.obtain(bitmap, Picasso.bitmapPool());
        GifBitmapWrapper wrapper = new GifBitmapWrapper(bitmapResource, null);
        return new GifBitmapWrapperResource(wrapper);
    }

    @Override
    public String getId() {
        // The canonical class name is this decoder's id, which Glide mixes into its cache keys.
        return PicassoFileToStreamDecoder.class.getCanonicalName();
    }
}
