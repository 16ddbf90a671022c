// Stand-in for a frame of the native animated WebP decoder (a JNI library): draws the still picture
// that WebPImage decoded.
package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class WebPFrame {

    private final Bitmap still;

    WebPFrame(Bitmap still) {
        this.still = still;
    }

    public void renderFrame(int width, int height, Bitmap target) {
        new Canvas(target).drawBitmap(still, null, new Rect(0, 0, width, height), null);
    }

    public int getXOffset() {
        return 0;
    }

    public int getYOffset() {
        return 0;
    }

    public int getWidth() {
        return still.getWidth();
    }

    public int getHeight() {
        return still.getHeight();
    }

    public void dispose() {
    }
}
