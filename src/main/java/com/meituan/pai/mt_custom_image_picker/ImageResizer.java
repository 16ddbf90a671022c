/*
 * Scales a picture down, never up, to fit maxWidth and maxHeight, or re-encodes it at a lower
 * quality, and returns the new file's path. Only the bounds are decoded first, so an early return
 * costs no pixel memory; the full bitmap is decoded only when a smaller scale or a quality below
 * 100 is needed. The output is written as PNG or JPEG, and EXIF is copied into JPEG output through
 * ExifDataCopier. Any failure to read or write falls back to the original path.
 */
package com.meituan.pai.mt_custom_image_picker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Scales a picked picture down to the size and quality the Flutter call asks for (maxWidth,
 * maxHeight, imageQuality), keeping its proportions, into a new file in the plugin's folder.
 */
class ImageResizer {

    private final File externalFilesDirectory;
    private final ExifDataCopier exifDataCopier;

    ImageResizer(File externalFilesDirectory, ExifDataCopier exifDataCopier) {
        this.externalFilesDirectory = externalFilesDirectory;
        this.exifDataCopier = exifDataCopier;
    }

    /**
     * The original path when nothing is asked or the picture already fits at full quality, or when
     * it can't be read or written.
     */
    String resizeImageIfNeeded(String imagePath, Double maxWidth, Double maxHeight, Integer imageQuality) {
        if (imagePath == null) {
            return null;
        }
        // Only 0 to 99 counts as a quality request; null or 100 alone never forces a rewrite.
        boolean qualityAsked = imageQuality != null && imageQuality >= 0 && imageQuality < 100;
        if (maxWidth == null && maxHeight == null && !qualityAsked) {
            return imagePath;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled and no bitmap is returned; a file that can't be
        // opened or isn't an image leaves them non-positive.
        bounds.inJustDecodeBounds = true;
        decode(imagePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return imagePath;
        }
        double width = bounds.outWidth;
        double height = bounds.outHeight;
        double scale = 1;
        // Width is fitted first, then the height at that scale: 4000x3000 with max 1000x500 gives
        // 0.25, then 750 > 500 gives 500/3000, so 667x500.
        if (maxWidth != null && width > maxWidth) {
            scale = maxWidth / width;
        }
        if (maxHeight != null && height * scale > maxHeight) {
            scale = maxHeight / height;
        }
        if (scale == 1 && !qualityAsked) {
            return imagePath;
        }
        Bitmap bitmap = decode(imagePath, null);
        if (bitmap == null) {
            return imagePath;
        }
        // The floor of 1 keeps a tiny scale from giving a zero size, which createScaledBitmap
        // rejects.
        int targetWidth = Math.max(1, (int) Math.round(width * scale));
        int targetHeight = Math.max(1, (int) Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        String name = new File(imagePath).getName();
        File directory = externalFilesDirectory != null ? externalFilesDirectory : new File(imagePath).getParentFile();
        // The same source name always maps to the same target, so an earlier result is
        // overwritten.
        File target = new File(directory, "scaled_" + name);
        boolean png = name.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(target)) {
            // PNG compression ignores the quality value; only JPEG output uses it.
            scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    qualityAsked ? imageQuality : 100, out);
        } catch (IOException e) {
            return imagePath;
        }
        if (!png) {
            exifDataCopier.copyExif(imagePath, target.getPath());
        }
        return target.getPath();
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
