/*
 * Builds barcode bitmaps with the ZXing writer and converts density-independent sizes to pixels.
 */
package com.dianping.barcode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class ZXingUtils {


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.0, 10.3 dp gives
     * 20.6 + 0.5 = 21.1, so 21. With no context, the dp value is truncated and left unscaled.
     */
    public static int dipToPx(Context ctx, float dp) {
        if (ctx == null) {
            return (int) dp;
        }
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns null when encoding throws WriterException. The bitmap takes the matrix's size, which
     * can differ from the requested width and height.
     */
    public static Bitmap createBarcodeBitmap(String text, BarcodeFormat codeFormat, int width, int height) {
        Hashtable<EncodeHintType,Object> encodeHint = new Hashtable<EncodeHintType ,Object>();
        encodeHint.put(EncodeHintType.CHARACTER_SET, "utf-8");
        encodeHint.put(EncodeHintType.MARGIN, 1);
        encodeHint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix bitMatrix = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            bitMatrix = writer.encode(text, codeFormat, width, height, encodeHint);
        } catch (WriterException e) {
        }
        Bitmap bitmap = null;
        if (bitMatrix == null) {
            return bitmap;
        }
        width = bitMatrix.getWidth();
        height = bitMatrix.getHeight();
        // Pixels start at 0, which is fully transparent, and only set modules become opaque black;
        // the index y * width + x walks rows from top to bottom.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }   
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    
}
