package com.dianping.util.image;

import android.graphics.BitmapFactory;

/**
 * Image file helpers.
 */
public class ImageUtils {

    /**
     * The width and height of the picture in the file, read from its header without decoding it;
     * -1 each when the file can't be read as a picture.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
