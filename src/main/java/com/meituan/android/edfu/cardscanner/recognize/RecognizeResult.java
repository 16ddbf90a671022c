package com.meituan.android.edfu.cardscanner.recognize;

import android.graphics.Bitmap;

/**
 * What a scan hands back: the card type scanned and the frame that was taken of it.
 */
public class RecognizeResult {
    public int cardType;
    public Bitmap image;
}
