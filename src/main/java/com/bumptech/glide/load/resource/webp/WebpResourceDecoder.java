/*
 * Decodes a WebP input stream into a GifDrawableResource. The whole stream is read into a byte
 * array, a new WebpDecoder turns the bytes into a Bitmap, and the bytes and Bitmap are wrapped in
 * a GifDrawable at the requested width and height. The one-argument constructor takes the
 * BitmapPool from PicassoBase.getBitmapPool(context), which also initialises PicassoBase's shared
 * Glide instance.
 */
package com.bumptech.glide.load.resource.webp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;
import com.bumptech.glide.webpdecoder.WebpDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 将 WebP 数据流解码为 GifDrawable
 */
public class WebpResourceDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    private static final String TAG = "WebpResourceDecoder";

    private final Context context;
    /**
     * Passed into every GifDrawable built by this decoder.
     */
    private final BitmapPool bitmapPool;

    public WebpResourceDecoder(Context context) {
        this(context, PicassoBase.getBitmapPool(context));
    }

    public WebpResourceDecoder(Context context, BitmapPool bitmapPool) {
        this.context = context;
        this.bitmapPool = bitmapPool;
    }


    @Override
    public GifDrawableResource decode(InputStream source, int width, int height) {
        // The stream is read in full before any decoding starts.
        return decode(readStream(source), width, height);

    }

    private static byte[] readStream(InputStream stream) {
        try {
            // Buffer sized from InputStream#available
            int bufferSize = stream.available();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(bufferSize);
            // Math.max keeps the buffer at least one byte. read() on an empty buffer returns 0
            // rather than -1, so the loop would never end.
            byte[] buffer = new byte[Math.max(bufferSize, 1)];
            int len;
            // The loop runs until end of stream, so every byte is collected, not just the first
            // available() count.
            while ((len = stream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "Error reading data from stream", e);
        }
        return null;
    }

    private GifDrawableResource decode(byte[] data, int width, int height) {
        Bitmap bitmap = decodeBitmap(data);
        // When the decoder yields no Bitmap, no resource is built and the caller gets null.
        if (bitmap == null) {
            return null;
        }
        UnitTransformation<Bitmap> unitTransformation = UnitTransformation.get();

        // The drawable keeps both the raw WebP bytes and the decoded first Bitmap.
        // UnitTransformation leaves that Bitmap unchanged.
        GifDrawable gifDrawable =
                new GifDrawable(this.context, null, bitmapPool, unitTransformation, width, height, new GifHeader(), data, bitmap);
        return new GifDrawableResource(gifDrawable);

    }

    private Bitmap decodeBitmap(byte[] data) {
        // A new decoder is made for each call, so decodes share no decoder state.
        WebpDecoder decoder = new WebpDecoder();
        decoder.a(data);
        decoder.d();
        return decoder.b();
    }

    @Override
    public String getId() {
        return "";
    }
}
