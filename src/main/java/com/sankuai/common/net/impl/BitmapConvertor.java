/*
 * Decodes an InputStream into a Bitmap with BitmapFactory, trying up to DECODE_TIMES (3) times
 * while the result is null, and returns null if every attempt fails.
 */
package com.sankuai.common.net.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sankuai.common.net.Convertor;

import java.io.InputStream;

public class BitmapConvertor implements Convertor<Bitmap> {
    private static final int DECODE_TIMES = 3;

    @Override
    public Bitmap convert(InputStream stream) {
        // 图片对象，并配置一些参数
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 32 * 1024 = 32768-byte scratch buffer that BitmapFactory uses while decoding.
        options.inTempStorage = new byte[32 * 1024];
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmap = null;
        int decodeTimes = 0;

        // The body runs at least once and stops at the first non-null bitmap or after three calls;
        // the stream is not reset between calls.
        do {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            decodeTimes++;
        } while (bitmap == null && decodeTimes < DECODE_TIMES);

        return bitmap;
    }
}
