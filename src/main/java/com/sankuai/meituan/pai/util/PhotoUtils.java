package com.sankuai.meituan.pai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The photo files that the mini program's pages hand back by their path.
 */
public class PhotoUtils {

    private PhotoUtils() {
    }

    /** Removes the photo file; throws when there is none at the path or it can't be removed. */
    public static void deleteFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile() || !file.delete()) {
            throw new IOException("can't delete " + path);
        }
    }

    /**
     * Writes the photo to dest, its longer side at most maxLength (ImageUtils' compression); false
     * when it can't be read or written.
     */
    public static boolean compressImage(Context context, String path, String dest, int maxLength) {
        String out = ImageUtils.compressImage(context, path, maxLength);
        if (TextUtils.isEmpty(out)) {
            return false;
        }
        if (out.equals(path)) {
            try {
                Files.copy(new File(path).toPath(), new File(dest).toPath());
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return new File(out).renameTo(new File(dest));
    }

    public static void recycleBitmaps(Bitmap[] bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** The photo at the path, the location it was taken at written into its EXIF when there is one. */
    public static PhotoFile savePhoto(Context context, String path, Location location) {
        if (location != null) {
            ImageUtils.writeLocationInfo(path, location.getLatitude(), location.getLongitude(),
                    (int) location.getAltitude());
        }
        return new PhotoFile(path);
    }
}
