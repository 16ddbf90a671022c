// Stand-in for Glide's native WebP decoder library (a JNI decoder that no registry serves), under
// the member names its callers use: a(data) takes the picture, d() moves to the next frame and b()
// hands that frame; the picture is decoded by BitmapFactory as its one still frame.
package com.bumptech.glide.webpdecoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WebpDecoder {

    private byte[] data;
    private int frameIndex = -1;

    public void a(byte[] data) {
        this.data = data;
        this.frameIndex = -1;
    }

    public void d() {
        frameIndex++;
    }

    public Bitmap b() {
        if (data == null || frameIndex < 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
