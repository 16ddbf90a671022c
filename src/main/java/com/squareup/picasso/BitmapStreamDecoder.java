package com.squareup.picasso;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a stream to a bitmap for the given target size.
 */
public interface BitmapStreamDecoder {
    Bitmap decode(InputStream is, int width, int height) throws IOException;
}
