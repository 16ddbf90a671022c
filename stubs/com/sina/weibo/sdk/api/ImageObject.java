// Stand-in for the Weibo open SDK's picture: a bitmap's bytes or a local file's path.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class ImageObject extends BaseMediaObject {
    private static final int MAX_DATA_SIZE = 2 * 1024 * 1024;

    public byte[] imageData;
    public String imagePath;

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    /** A picture goes along only with bytes of at most 2 MB, or with a path. */
    public boolean checkArgs() {
        if (imageData != null) {
            return imageData.length > 0 && imageData.length <= MAX_DATA_SIZE;
        }
        return !TextUtils.isEmpty(imagePath);
    }
}
