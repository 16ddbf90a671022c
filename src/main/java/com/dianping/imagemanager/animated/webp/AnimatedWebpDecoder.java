/*
 * Decodes animated WebP data into bitmaps one frame at a time. read or decode parses the bytes
 * into a WebPImage, and advance moves a wrapping frame pointer. getNextFrame composes the frame at
 * that pointer onto a persistent composite bitmap, following each frame's blend and disposal
 * rules, then copies the result into a reused output bitmap. getFirstFrame renders frame 0
 * separately and shares it through the memory cache under the key given to setCacheKey. release
 * frees the parsed image and the scratch bitmaps, and decode calls it before parsing new data.
 */
package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.imagemanager.animated.AnimatedImageFrameInfo;
import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCache;
import com.dianping.imagemanager.utils.Log;

import java.io.IOException;
import java.io.InputStream;

public class AnimatedWebpDecoder implements AnimatedImageDecoder {
    private static final String TAG = AnimatedWebpDecoder.class.getSimpleName();
    /**
     * Parsed image set by decode; null before the first decode and after a failed one.
     */
    private WebPImage webPImage;
    /**
     * Frame pointer where -1 means no frame is selected, so getNextFrame refuses to draw until
     * advance has moved it to 0.
     */
    private int frameIndex = -1;
    /**
     * Canvas size cached at decode; it sizes the composite, output and scratch bitmaps and the
     * pixel buffer.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Bitmap returned by getNextFrame; it is reused and overwritten on every call.
     */
    private Bitmap outputBitmap;
    /**
     * Keeps the pixels of earlier frames so that blended or partial frames land on top of them.
     */
    private Bitmap compositeBitmap;   //ARGB_8888
    private final Paint paint = new Paint();
    /**
     * Buffer of width*height ints used to copy the composite into the output bitmap.
     */
    private int[] pixels;
    // 0: ok, 1: no frame to decode, 2: data could not be opened
    private int status;
    private String cacheKey;
    private Bitmap firstFrame;

    /**
     * A transparent fill drawn with SRC mode replaces pixels instead of blending with them, so
     * fillFrameArea clears a rectangle to fully transparent.
     */
    public AnimatedWebpDecoder() {
        paint.setColor(0x0);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public int getWidth() {
        return webPImage != null ? webPImage.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return webPImage != null ? webPImage.getHeight() : 0;
    }

    @Override
    public int getFrameDuration(int index) {
        // The index wraps by frame count, e.g. with 4 frames an index of 6 gives frame 2's
        // duration; a negative index gives 0.
        return webPImage != null && index >= 0 ? webPImage.getFrameDurations()[index % webPImage.getFrameCount()] : 0;
    }

    @Override
    public int getFrameCount() {
        return webPImage != null ? webPImage.getFrameCount() : 0;
    }

    @Override
    public int getCurrentDelay() {
        return (getFrameCount() > 0 && frameIndex >= 0) ? getFrameDuration(frameIndex) : 0;
    }

    @Override
    public int getLoopCount() {
        return webPImage != null ? webPImage.getLoopCount() : 0;
    }

    @Override
    public void advance() {
        // Wraps around: with 3 frames the pointer goes -1, 0, 1, 2, 0, so the first call after
        // reset or decode selects frame 0.
        frameIndex = (frameIndex+1) % getFrameCount();
    }

    @Override
    public int getCurrentFrame() {
        return frameIndex;
    }

    @Override
    public void reset() {
        // Returns to the unselected state; the next advance selects frame 0.
        frameIndex = -1;
    }

    @Override
    public int getDecodeStatus() {
        // Only getFirstFrame and getNextFrame write this field; read and decode return their
        // result without storing it.
        return status;
    }

    @Override
    public int read(InputStream inputStream, int contentLength) {
        // Starts at 2, so a null stream, a non-positive length or an I/O error all report that the
        // data could not be opened.
        int status = 2;
        if (inputStream != null && contentLength > 0) {
            byte[] data = new byte[contentLength];
            try {
                int offset = 0;
                int count;
                // Reads until contentLength bytes have arrived or the stream ends; a shorter
                // stream leaves the tail of the buffer as zeros, and that buffer still goes to
                // decode.
                while (offset < contentLength && (count = inputStream.read(data, offset, contentLength - offset)) != -1) {
                    offset += count;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return status;
            } finally {
                // The stream is closed on every path, including the early return after an I/O
                // error.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            status = decode(data);
        }
        return status;
    }

    @Override
    public int decode(byte[] data) {
        int status = 2;
        try {
            // Frees the previous image and its bitmaps first, so one decoder can be reused for new
            // data.
            release();
            webPImage = WebPImage.create(data);
            width = webPImage.getWidth();
            height = webPImage.getHeight();
            frameIndex = -1;
            status = 0;
        } catch (Throwable t) {
            webPImage = null;
        }
        return status;
    }

    @Override
    public void setCacheKey(String key) {
        cacheKey = key;
    }

    @Override
    public synchronized Bitmap getFirstFrame() {
        // Memoised in this field, then looked up in the memory cache, and rendered only when both
        // miss.
        if (firstFrame != null) {
            return firstFrame;
        } else {
            firstFrame = ImageMemoryCache.getInstance().get(cacheKey, CacheBucket.DEFAULT, false, true);
            if (firstFrame != null) {
                return firstFrame;
            } else {
                if (webPImage == null) {
                    status = 2;
                } else if (webPImage.getFrameCount() <= 0) {
                    status = 1;
                }
                // A status of 1 or 2 left by an earlier call also stops rendering here.
                if (status == 1 || status == 2) {
                    Log.error(TAG, "Unable to decode frame, status=" + status);
                    return null;
                }
                status = 0;
                WebPFrame frame = webPImage.getFrame(0);
                int w = webPImage.getWidth();
                int h = webPImage.getHeight();
                try {
                    // Renders frame 0 at full canvas size; the frame is disposed even if
                    // allocation or rendering throws.
                    firstFrame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    frame.renderFrame(w, h, firstFrame);
                } finally {
                    frame.dispose();
                }
                // Stored in the memory cache so that later lookups under the same key skip
                // rendering.
                ImageMemoryCache.getInstance().put(cacheKey, CacheBucket.DEFAULT, firstFrame, true);
                return firstFrame;
            }
        }

    }

    /**
     * Composes the frame at the current frame pointer and returns it, or null
     * when it cannot be decoded.
     */
    @Override
    public synchronized Bitmap getNextFrame() {
        // Failing this check stores status 1 and returns null; a stored 2 also makes this call
        // return null.
        if (getFrameCount() <= 0 || frameIndex < 0) {
            Log.error(TAG, "Unable to decode frame, frameCount=" + getFrameCount() + ", framePointer=" + frameIndex);
            status = 1;
            return null;
        }
        if (status == 2) {
            Log.error(TAG, "Unable to decode frame, status=" + status);
            return null;
        }
        status = 0;
        Bitmap bitmap = null;

        try {
            // Created on the first frame and kept across calls, since partial frames build on its
            // earlier contents.
            if (compositeBitmap == null) {
                compositeBitmap = createFrameBitmap();
            }

            Canvas canvas = new Canvas(compositeBitmap);
            // Key frames start from a fully transparent canvas; other frames keep the earlier
            // pixels, except that the rectangle of a previous frame that disposes to background is
            // cleared.
            if (isKeyFrame(frameIndex) || compositeBitmap == null) {
                canvas.drawColor(0x0, PorterDuff.Mode.SRC);
            } else {
                AnimatedImageFrameInfo frameInfo = webPImage.getFrameInfo(frameIndex - 1);
                if (frameInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND) {
                    fillFrameArea(canvas, frameInfo);
                }
            }

            AnimatedImageFrameInfo frameInfo = webPImage.getFrameInfo(frameIndex);
            // A NO_BLEND frame replaces the pixels under it, so its rectangle is cleared before
            // drawing; otherwise it is alpha-blended over the composite.
            if (frameInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND) {
                fillFrameArea(canvas, frameInfo);
            }
            renderFrame(frameIndex, canvas);
            if (outputBitmap == null) {
                outputBitmap = createFrameBitmap();
            }
            if (pixels == null)
                pixels = new int[width * height];
            // Copies the composite into the output bitmap through the pixel buffer, so the
            // caller's bitmap changes only when getNextFrame runs again, not while the next frame
            // is drawn.
            compositeBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            bitmap = outputBitmap;
        } catch (OutOfMemoryError e) {
            // We have no memory to do youe work, not a lot we can do here besides catch
        }

        // Null when an allocation ran out of memory.
        return bitmap;
    }

    @Override
    public void release() {
        if (webPImage != null) {
            webPImage.finalize();
        }
        if (compositeBitmap != null) {
            compositeBitmap.recycle();
            compositeBitmap = null;
        }
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        // The output bitmap is dropped without being recycled, since a caller of getNextFrame may
        // still hold it.
        outputBitmap = null;
        pixels = null;
    }

    /**
     * Scratch bitmap the size of the whole canvas; each frame is rendered into its top-left corner
     * and then drawn at the frame's offset.
     */
    private Bitmap frameBitmap;

    /**
     * Chooses a drawing path by whether the image supports direct rendering; the frame is disposed
     * whether or not drawing throws.
     */
    private void renderFrame(int frameIndex, Canvas target) {
        WebPFrame frame = webPImage.getFrame(frameIndex);
        try {
            if (webPImage.supportsDirectRender()) {
                drawFrameDirect(target, frame);
            } else {
                drawFrameTranslated(target, frame);
            }
        } finally {
            frame.dispose();
        }
    }

    private void fillFrameArea(Canvas canvas, AnimatedImageFrameInfo frameInfo) {
        // Clears the frame's rectangle with the transparent SRC paint, e.g. a 10x20 frame at (5,5)
        // clears from (5,5) to (15,25).
        canvas.drawRect(frameInfo.xOffset, frameInfo.yOffset, frameInfo.xOffset + frameInfo.width, frameInfo.yOffset + frameInfo.height, paint);
    }

    private boolean isFullFrame(AnimatedImageFrameInfo frameInfo) {
        return frameInfo.xOffset == 0 && frameInfo.yOffset == 0 && frameInfo.width == webPImage.getWidth() && frameInfo.height == webPImage.getHeight();
    }

    /**
     * Erases the scratch bitmap before rendering because it is larger than most frames and keeps
     * earlier pixels; without the erase, leftovers from a previous frame would be drawn at this
     * frame's offset.
     */
    private void drawFrameDirect(Canvas target, WebPFrame frame) {
        final int x = frame.getXOffset();
        final int y = frame.getYOffset();
        final int width = frame.getWidth();
        final int height = frame.getHeight();
        synchronized (this) {
            if (frameBitmap == null) {
                frameBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            }
            frameBitmap.eraseColor(0x0);
            frame.renderFrame(width, height, frameBitmap);
            target.drawBitmap(frameBitmap, x, y, null);
        }
    }

    /**
     * Gives the same result as drawFrameDirect, but moves the canvas origin to the frame offset
     * and draws at (0,0); save and restore undo the translation for later draws.
     */
    public void drawFrameTranslated(Canvas target, WebPFrame frame) {
        final int x = frame.getXOffset();
        final int y = frame.getYOffset();
        final int width = frame.getWidth();
        final int height = frame.getHeight();
        synchronized (this) {
            if (frameBitmap == null) {
                frameBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            }
            frameBitmap.eraseColor(0x0);
            frame.renderFrame(width, height, frameBitmap);

            target.save();
            target.translate(x, y);
            target.drawBitmap(frameBitmap, 0, 0, null);
            target.restore();
        }
    }

    /**
     * A frame is a key frame when nothing before it can show through: frame 0, a full-canvas
     * NO_BLEND frame, or any frame after a full-canvas frame that disposes to background; e.g. if
     * frame 3 covers the canvas and disposes to background, frame 4 is a key frame whatever its
     * size.
     */
    private boolean isKeyFrame(int index) {
        if (index == 0) {
            return true;
        }
        AnimatedImageFrameInfo currentInfo = webPImage.getFrameInfo(index);
        AnimatedImageFrameInfo previousInfo = webPImage.getFrameInfo(index - 1);
        boolean keyFrameBlend = currentInfo.blendOperation == AnimatedImageFrameInfo.BlendOperation.NO_BLEND &&
                isFullFrame(currentInfo);
        boolean keyFramePrevDispose = previousInfo.disposalMethod == AnimatedImageFrameInfo.DisposalMethod.DISPOSE_TO_BACKGROUND &&
                isFullFrame(previousInfo);
        return keyFrameBlend || keyFramePrevDispose;
    }

    private Bitmap createFrameBitmap() {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
