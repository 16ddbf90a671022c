// Stand-in for the native animated WebP decoder (a JNI library): the picture is decoded by BitmapFactory
// as one still frame that shows for 100 ms and loops forever.
package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.animated.AnimatedImageFrameInfo;

/**
 * Accepts only data of at least twelve bytes with RIFF in bytes 0 to 3 and WEBP in bytes 8 to 11.
 * It reports one frame at offset 0,0 that covers the whole picture, and always reports that direct
 * rendering is supported.
 */
public class WebPImage {

    private final Bitmap still;

    private WebPImage(Bitmap still) {
        this.still = still;
    }

    public static WebPImage create(byte[] data) {
        if (data.length < 12 || data[0] != 'R' || data[1] != 'I' || data[2] != 'F' || data[3] != 'F' || data[8] != 'W' || data[9] != 'E' || data[10] != 'B' || data[11] != 'P') {
            throw new IllegalArgumentException("not a WebP image");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a decodable image");
        }
        return new WebPImage(bitmap);
    }

    public int getWidth() {
        return still.getWidth();
    }

    public int getHeight() {
        return still.getHeight();
    }

    public int getFrameCount() {
        return 1;
    }

    public int[] getFrameDurations() {
        return new int[]{100};
    }

    public int getLoopCount() {
        return 0;
    }

    public WebPFrame getFrame(int index) {
        return new WebPFrame(still);
    }

    public AnimatedImageFrameInfo getFrameInfo(int index) {
        return new AnimatedImageFrameInfo(0, 0, still.getWidth(), still.getHeight(),
                AnimatedImageFrameInfo.BlendOperation.NO_BLEND, AnimatedImageFrameInfo.DisposalMethod.DISPOSE_DO_NOT);
    }

    public boolean supportsDirectRender() {
        return true;
    }

    public void finalize() {
    }
}
