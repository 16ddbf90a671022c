// Stand-in for the native GIF decoder (a JNI library): the picture is decoded by BitmapFactory
// as one still frame that shows for 100 ms and loops forever.
package com.dianping.imagemanager.animated.dpgif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.animated.AnimatedImageFrameInfo;

/**
 * Accepts any data of at least six bytes that starts with the three GIF signature letters, then
 * reports one frame at offset 0,0 that covers the whole picture, with no blending and no disposal.
 */
public class GifImage {

    private final Bitmap still;

    private GifImage(Bitmap still) {
        this.still = still;
    }

    public static GifImage create(byte[] data) {
        if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IllegalArgumentException("not a GIF image");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a decodable image");
        }
        return new GifImage(bitmap);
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

    public GifFrame getFrame(int index) {
        return new GifFrame(still);
    }

    public AnimatedImageFrameInfo getFrameInfo(int index) {
        return new AnimatedImageFrameInfo(0, 0, still.getWidth(), still.getHeight(),
                AnimatedImageFrameInfo.BlendOperation.NO_BLEND, AnimatedImageFrameInfo.DisposalMethod.DISPOSE_DO_NOT);
    }

    public boolean drawsWithOffset() {
        return false;
    }

    public void finalize() {
    }
}
