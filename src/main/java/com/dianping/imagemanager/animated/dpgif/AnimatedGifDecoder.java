/*
 * Decodes GIF data into a GifImage and composes its frames into full-size bitmaps for playback.
 * decode, or read after buffering a stream, frees the previous image and bitmaps, records size and
 * frame count, and sets framePointer back to -1. A caller advances and then calls getNextFrame,
 * which draws the current frame onto the persistent frameBitmap using the previous frame's
 * dispose-to-background and the current frame's no-blend rules, then copies the result into
 * fullFrameBitmap. getFirstFrame works independently of the pointer: it renders frame 0 once and
 * shares it through the memory cache under cacheKey.
 */
package com.dianping.imagemanager.animated.dpgif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.imagemanager.animated.AnimatedImageFrameInfo;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCache;

import java.io.IOException;
import java.io.InputStream;

public class AnimatedGifDecoder implements AnimatedImageDecoder {
    private static final String TAG = AnimatedGifDecoder.class.getSimpleName();
    private GifImage gifImage;
    /**
     * Status reported by getDecodeStatus; getNextFrame and getFirstFrame set it, while decode only
     * returns its result.
     */
    private int status;
    private String cacheKey;
    /**
     * Composing target that keeps earlier frames' pixels, so partial frames are layered over them.
     */
    private Bitmap frameBitmap;
    /**
     * Bitmap returned to callers; it is reused and overwritten on every getNextFrame call.
     */
    private Bitmap fullFrameBitmap;
    /**
     * Image-sized bitmap that each frame is rendered into before being drawn on the target canvas;
     * it is created lazily and shared by both draw paths under the instance lock.
     */
    private Bitmap scratchBitmap;
    private Canvas frameCanvas;
    private Canvas fullFrameCanvas;
    private int frameCount;
    /**
     * Index of the current frame; -1 means no frame yet, so advance must run before getNextFrame
     * yields a bitmap.
     */
    private int framePointer = -1;
    private int width = 0;
    private int height = 0;

    /**
     * The first frame, cached after the first call to
     * {@link #getFirstFrame()} and returned by later calls.
     */
    private Bitmap firstFrameBitmap;

        /**
         * A transparent colour with SRC mode makes clearRect replace pixels with full transparency
         * instead of blending over them.
         */
        private final Paint clearPaint = new Paint();
    public AnimatedGifDecoder() {
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Draws frame index with or without its offset, as gifImage reports, and disposes the frame
     * even if drawing throws.
     */
    private void drawFrameAt(int index, Canvas canvas) {
        GifFrame frame = gifImage.getFrame(index);
        try {
            if (gifImage.drawsWithOffset()) {
                drawFrameAtOffset(canvas, frame);
            } else {
                drawFrame(canvas, frame);
            }
        } finally {
            frame.dispose();
        }
    }

    private void clearRect(Canvas canvas, AnimatedImageFrameInfo info) {
        canvas.drawRect(info.xOffset, info.yOffset, info.xOffset + info.width, info.yOffset + info.height, clearPaint);
    }

    /**
     * True when the frame covers the whole image: offset 0,0 and the image's own width and height.
     */
    private boolean isFullFrame(AnimatedImageFrameInfo info) {
        return info.xOffset == 0 && info.yOffset == 0 && info.width == gifImage.getWidth() && info.height == gifImage.getHeight();
    }

    /**
     * Renders the frame into the cleared scratch bitmap, then draws that bitmap at the frame's x
     * and y offset on the target canvas.
     */
    private void drawFrameAtOffset(Canvas canvas, GifFrame frame) {
        int offsetRectX = frame.getXOffset();
        int offsetRectY = frame.getYOffset();
        int offsetRectWidth = frame.getWidth();
        int offsetRectHeight = frame.getHeight();

        synchronized (this) {
            if (scratchBitmap == null) {
                scratchBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            scratchBitmap.eraseColor(Color.TRANSPARENT);
            frame.renderFrame(offsetRectWidth, offsetRectHeight, scratchBitmap);
            canvas.drawBitmap(scratchBitmap, offsetRectX, offsetRectY, null);
        }
    }

    /**
     * A key frame needs no earlier pixels. That holds for frame 0, for a no-blend frame covering
     * the whole image, or after a full-size frame that disposes to background; e.g. a partial
     * frame 3 after such a frame 2 counts.
     */
    private boolean isKeyFrame(int index) {
        if (index == 0) {
            return true;
        }
        AnimatedImageFrameInfo lastFrameInfo = gifImage.getFrameInfo(index - 1);
        AnimatedImageFrameInfo frameInfo = gifImage.getFrameInfo(index);
        return (frameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND && isFullFrame(frameInfo))
                || (lastFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND
                && isFullFrame(lastFrameInfo));
    }

    private Bitmap createFrameBitmap() {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public int getWidth() {
        return gifImage != null ? gifImage.getWidth() : 0;
    }

    @Override
    public int getFrameDuration(int n) {
        // n wraps by frame count, so with 5 frames n=7 reads frame 2's duration; a negative n or
        // no image gives 0.
        return gifImage != null && n >= 0 ? gifImage.getFrameDurations()[n % gifImage.getFrameCount()] : 0;
    }

    /**
     * Fills one array of contentLength bytes, stopping early at end of stream, and always closes
     * the stream. A null stream, a non-positive length or an I/O error gives STATUS_DECODE_ERROR.
     */
    public int read(InputStream is, int contentLength) {
        if (is != null && contentLength > 0) {

            byte[] array = new byte[contentLength];
            try {
                int offset = 0;
                int count;
                while (offset < contentLength && (count = is.read(array, offset, contentLength - offset)) != -1) {
                    offset += count;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return STATUS_DECODE_ERROR;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return decode(array);
        }
        return STATUS_DECODE_ERROR;
    }

    @Override
    public int decode(byte[] data) {
        // Releases the previous image and bitmaps before parsing. Any Throwable from parsing
        // leaves no image and zero frames, and STATUS_DECODE_ERROR is returned.
        int status = STATUS_DECODE_ERROR;
        try {
            release();
            gifImage = GifImage.create(data);
            width = gifImage.getWidth();
            height = gifImage.getHeight();
            frameCount = gifImage.getFrameCount();
            framePointer = -1;
            status = STATUS_OK;
        } catch (Throwable t) {
            gifImage = null;
            frameCount = 0;
            framePointer = -1;
        }

        return status;
    }

    /**
     * Does the same as drawFrameAtOffset, but applies the offset by translating the canvas. The
     * canvas is then restored so later draws on it are not shifted.
     */
    public void drawFrame(Canvas canvas, GifFrame frame) {
        int offsetRectX = frame.getXOffset();
        int offsetRectY = frame.getYOffset();
        int offsetRectWidth = frame.getWidth();
        int offsetRectHeight = frame.getHeight();

        synchronized (this) {
            if (scratchBitmap == null) {
                scratchBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            scratchBitmap.eraseColor(Color.TRANSPARENT);
            frame.renderFrame(offsetRectWidth, offsetRectHeight, scratchBitmap);
            canvas.save();
            canvas.translate(offsetRectX, offsetRectY);
            canvas.drawBitmap(scratchBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    @Override
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public int getHeight() {
        return gifImage != null ? gifImage.getHeight() : 0;
    }

    public int getDecodeStatus() {
        return status;
    }

    public void advance() {
        // Wraps to 0 after the last frame; from the initial -1 the first call moves to frame 0.
        framePointer = (framePointer + 1) % getFrameCount();
    }

    public int getCurrentDelay() {

        // Zero before the first advance or with no frames, otherwise the current frame's duration.
        return getFrameCount() <= 0 || framePointer < 0 ? 0 : getFrameDuration(framePointer);

    }

    public int getFrameCount() {
        return gifImage != null ? frameCount : 0;
    }

    public int getCurrentFrame() {
        return framePointer;
    }

    public void reset() {
        framePointer = -1;
    }

    public int getLoopCount() {
        return gifImage != null ? gifImage.getLoopCount() : 0;
    }

    public synchronized Bitmap getNextFrame() {
        Bitmap result = null;
        // Fails with STATUS_FRAME_ERROR when there are no frames or advance has not run since
        // decode or reset.
        if (frameCount <= 0 || framePointer < 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + frameCount
                    + ", framePointer=" + framePointer);
            status = STATUS_FRAME_ERROR;
            return result;
        }
        if (status == STATUS_DECODE_ERROR) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return result;
        }
        status = STATUS_OK;

        // The composing bitmap is created once and keeps its contents between calls until release.
        if (frameBitmap == null) {
            frameBitmap = createFrameBitmap();
            frameCanvas = new Canvas(frameBitmap);
        }
        // Key frames start from a fully transparent canvas. For other frames, only the previous
        // frame's rectangle is cleared, and only if that frame disposes to background.
        if (isKeyFrame(framePointer) || frameBitmap == null) {
            frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        } else {
            AnimatedImageFrameInfo lastFrameInfo = gifImage.getFrameInfo(framePointer - 1);
            if (lastFrameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
                clearRect(frameCanvas, lastFrameInfo);
            }
        }

        AnimatedImageFrameInfo frameInfo = gifImage.getFrameInfo(framePointer);
        // A no-blend frame replaces its rectangle, so that area is cleared before drawing instead
        // of compositing over old pixels.
        if (frameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND) {
            clearRect(frameCanvas, frameInfo);
        }

        drawFrameAt(framePointer, frameCanvas);

        // Callers get this copy, so later composition on frameBitmap only reaches it on the next
        // call.
        if (fullFrameBitmap == null) {
            fullFrameBitmap = createFrameBitmap();
            fullFrameCanvas = new Canvas(fullFrameBitmap);
        }
        fullFrameCanvas.drawBitmap(frameBitmap, 0, 0, null);
        result = fullFrameBitmap;
        return result;
    }

    public void release() {

        // Frees the native image and recycles the working bitmaps. fullFrameBitmap and
        // firstFrameBitmap are only dropped, not recycled, because they are handed to callers or
        // to the memory cache.
        if (gifImage != null) {
            gifImage.finalize();
        }

        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        if (scratchBitmap != null) {
            scratchBitmap.recycle();
            scratchBitmap = null;
        }

        fullFrameBitmap = null;
        firstFrameBitmap = null;
    }

    /**
     * Returns the first frame of the image, taken from the cached
     * bitmap or the memory cache, or else rendered to a new bitmap
     * and put into the memory cache.
     *
     * @return the first frame bitmap, can be null if there
     * are no frames in the underlying image.
     */
    public synchronized Bitmap getFirstFrame() {
        Bitmap result = null;
        if (firstFrameBitmap != null) {
            return firstFrameBitmap;
        } else {
            // cacheKey must be set through setCacheKey beforehand. The same key is used for put
            // below.
            firstFrameBitmap = ImageMemoryCache.getInstance().get(cacheKey, CacheBucket.DEFAULT, false, true);
        }

        if (firstFrameBitmap != null) {
            return firstFrameBitmap;
        }


        // With no frames the status becomes STATUS_FRAME_ERROR and null is returned, as also
        // happens when an earlier frame or decode error is recorded.
        if (gifImage.getFrameCount() <= 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + gifImage.getFrameCount());
            status = STATUS_FRAME_ERROR;
        }

        if (status == STATUS_FRAME_ERROR || status == STATUS_DECODE_ERROR) {
            Log.d(TAG, "Unable to decode frame, status=" + status);
            return result;
        }

        status = STATUS_OK;

        // Frame 0 is rendered at the full image size with no offset or disposal handling, then
        // disposed.
        GifFrame frame = gifImage.getFrame(0);
        try {
            int width = gifImage.getWidth();
            int height = gifImage.getHeight();

            firstFrameBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            frame.renderFrame(width,height,firstFrameBitmap);
        } finally {
            frame.dispose();
        }

        // Putting it in the memory cache lets another decoder given the same key return it from
        // its lookup without rendering.
        ImageMemoryCache.getInstance().put(cacheKey, CacheBucket.DEFAULT, firstFrameBitmap, true);

        result = firstFrameBitmap;
        return result;
    }

}
