package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

/**
 * Turns a decoded bitmap into the one a request wants (a crop, a blur, a round corner...).
 * getKey names the processing, so that processed results are cached apart.
 */
public interface ImageProcessor {
    String getKey();

    Bitmap process(Bitmap source);
}
