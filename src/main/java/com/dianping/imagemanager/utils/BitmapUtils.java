/*
 * Reads a photo's EXIF orientation as degrees, which can be passed as decodeScaledBitmap's
 * rotateDegree. The decode runs in two passes: a bounds-only read for the size, then a
 * power-of-two subsampled read. A final matrix then shrinks and turns that read so the bitmap fits
 * the limits upright.
 */
package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads a photo file into a bitmap no bigger than asked, turned upright.
 */
public class BitmapUtils {

    /** The clockwise degrees that the file's EXIF orientation asks for; 0 without EXIF. */
    public static int getRotateDegree(String path) {
        try {
            // A missing tag reads as NORMAL and gives 0; flipped and transposed orientations also
            // fall to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Decodes the file, turned by rotateDegree, scaled down to fit maxWidth x maxHeight (a limit of
     * 0 or less is none); null when the file is no image.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight, int rotateDegree) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; it decodes no pixels.
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // At 90 or 270 degrees the limits apply to the turned picture, so width and height swap.
        boolean turned = rotateDegree % 180 != 0;
        int width = turned ? opts.outHeight : opts.outWidth;
        int height = turned ? opts.outWidth : opts.outHeight;
        float scale = 1f;
        if (maxWidth > 0 && width > maxWidth) {
            scale = (float) maxWidth / width;
        }
        // Example: 4000x3000 turned 90 gives 3000x4000; with limits of 1000x1000 the width gives
        // 1/3, but 4000 x 1/3 is over 1000, so scale becomes 0.25.
        if (maxHeight > 0 && height * scale > maxHeight) {
            scale = (float) maxHeight / height;
        }
        // The second decode overwrites outWidth with the sampled width, so the full width is kept
        // here.
        int sourceWidth = opts.outWidth;
        int sample = 1;
        // Sample becomes the largest power of two not above 1/scale: for scale 0.25 it is 4, for
        // 0.3 it is 2.
        while (scale * sample * 2 <= 1f) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        if (decoded == null) {
            return null;
        }
        // This is the scale still left after sampling: 0.3 x 4000 / 2000 = 0.6, while 0.25 x 4000
        // / 1000 = 1, which needs no matrix scale.
        float finalScale = scale * sourceWidth / decoded.getWidth();
        Matrix matrix = new Matrix();
        // Only shrinks; a picture under the limits is never enlarged.
        if (finalScale < 1f) {
            matrix.postScale(finalScale, finalScale);
        }
        if (rotateDegree != 0) {
            matrix.postRotate(rotateDegree);
        }
        if (matrix.isIdentity()) {
            return decoded;
        }
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        // createBitmap can hand back the same bitmap, which must not be recycled.
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }
}
