/*
 * Contract for animated image decoders. Data is loaded through decode or read, which return one of
 * the STATUS_ codes, then frames are stepped through with advance and getNextFrame, timed by
 * getCurrentDelay or getFrameDuration. reset rewinds playback and release frees the decoder's
 * resources.
 */
package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AnimatedImageDecoder {
    int STATUS_NONE = -1;
    int STATUS_OK = 0;
    int STATUS_FRAME_ERROR = 1;
    int STATUS_DECODE_ERROR = 2;
    int STATUS_NO_FRAMES = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface AnimatedImageDecodeStatus {
    }

    int decode(byte[] data);

    void setCacheKey(String cacheKey);

    int read(InputStream is, int contentLength);

    int getWidth();

    @AnimatedImageDecodeStatus
    int getDecodeStatus();

    int getFrameCount();

    int getLoopCount();

    void advance();

    int getCurrentDelay();

    int getFrameDuration(int n);

    Bitmap getNextFrame();

    Bitmap getFirstFrame();

    int getCurrentFrame();

    void reset();

    int getHeight();

    void release();

}
