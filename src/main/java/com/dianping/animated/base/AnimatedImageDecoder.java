/*
 * Declares the contract for a frame-by-frame animated image decoder. Encoded data is fed in
 * through decodeStream or decodeBytes. The decoder then reports size, frame count and loop count,
 * and hands out frames one at a time while tracking a status.
 */
package com.dianping.animated.base;

import android.graphics.Bitmap;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AnimatedImageDecoder {

    int getFrameCount();

    int getFrameDelay(int imageFrameDelay);

    int getCurrentFrame();

    @NonNull Bitmap getNextFrame();

    int getHeight();

    int getWidth();

    void stop();

    void start();

    void reset();

    @AnimatedImageDecodeStatus
    int getStatus();

    int decodeStream(@NonNull InputStream is, int length);

    int decodeBytes(@NonNull byte[] bytes);

    int getFrameIndex();

    /**
     * Limits the values returned by getStatus to the six STATUS constants below; the check is
     * source-only, so nothing enforces it at runtime.
     */
    @IntDef({STATUS_ERROR, STATUS_INIT, STATUS_READY, STATUS_RUNNING, STATUS_PAUSED, STATUS_FINISHED})
    @Retention(RetentionPolicy.SOURCE)
    @interface AnimatedImageDecodeStatus {

    }

    int getLoopCount();

    int STATUS_ERROR = -1;
    int STATUS_INIT = 0;
    int STATUS_READY = 1;
    int STATUS_RUNNING = 2;
    int STATUS_PAUSED = 3;
    int STATUS_FINISHED = 4;
}
