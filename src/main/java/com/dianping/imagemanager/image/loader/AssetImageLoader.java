/*
 * Loads images packaged in the app's assets through one shared loader instance. loadAssetContent
 * reads the whole asset into memory and detects its type. It then either decodes the bytes to a
 * scaled, rotation-corrected Bitmap through decodeContent, or returns the raw bytes for GIF and
 * animated WebP. Synchronous callers enter through loadRequest. Session callers enter through
 * startSession, which queues an AssetImageTask that loads once with the session's combined size
 * limits and then runs processContent for every waiting entry. Both paths use the one AssetManager
 * fetched in the constructor.
 */
package com.dianping.imagemanager.image.loader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.imagemanager.animated.webp.AnimatedWebpDecoder;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.AssetImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

class AssetImageLoader extends ImageLoader {
    /**
     * Pool sizes grow with the core count: 4 processors give a core size of 5 and a maximum of 9,
     * and both are passed to the ImageLoader constructor.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    public static final int corePoolSize = cpuCount + 1;
    public static final int maximumPoolSize = 2 * cpuCount + 1;

    /**
     * Stays null when the environment context is missing; every later assets.open call then
     * throws, and loadAssetContent returns error code 10011.
     */
    AssetManager assets;

    private AssetImageLoader() {
        super(corePoolSize, maximumPoolSize);
        try {
            // DPImageEnvironment must be initialized before the first getInstance call, because
            // the instance is built only once and a missing context is never fetched again.
            assets = DPImageEnvironment.getInstance().context.getAssets();
        } catch (NullPointerException e) {
            CodeLogUtils.logError(AssetImageLoader.class, "DPImageEnvironment.applicationContext == null, isInited="
                    + DPImageEnvironment.getInstance().initialized);
        }
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class AssetImageLoaderInnerClass {
        static final AssetImageLoader instance = new AssetImageLoader();
    }

    public static AssetImageLoader getInstance() {
        return AssetImageLoaderInnerClass.instance;
    }

    /**
     * Reads one asset fully and turns it into a DownloadContent. sampleSize picks the outcome: 0
     * decodes to a Bitmap, and 1 or 2 return the raw bytes flagged with that value. -1 first maps
     * from the detected type: still images to 0, GIF to 1, animated WebP to 2, and any other type
     * stays -1 and is decoded. Any exception ends in error code 10011, including a value outside
     * -1..2, which leaves decodeResult null. The stream is closed in every case.
     */
    DownloadContent loadAssetContent(int sampleSize, String assetKey, int width, int height, boolean hasTransform) {
        InputStream is = null;
        try {
            int pos = 0;
            // Leading slashes from the URI path are stripped because AssetManager.open takes a
            // path relative to the assets root, so //img/a.png becomes img/a.png.
            while (pos < assetKey.length() && assetKey.charAt(pos) == '/') {
                pos++;
            }
            String path = assetKey.substring(pos);
            is = assets.open(path);
            byte[] content = null;
            if (is != null) {
                ByteArrayOutputStream baos;
                // available() is only an estimate, so it only sizes the buffer; the loop below
                // still reads until end of stream returns -1.
                if (is.available() > 0) {
                    baos = new ByteArrayOutputStream(is.available() + 4096);
                } else {
                    baos = new ByteArrayOutputStream(16384);
                }
                byte[] buffer = new byte[16384];
                while (true) {
                    int count = is.read(buffer, 0, buffer.length);
                    if (count == -1) {
                        break;
                    } else {
                        baos.write(buffer, 0, count);
                    }
                }
                baos.flush();
                content = baos.toByteArray();
            }
            if (content == null) {
                // Reached only if open returned null.
                return new DownloadContent(10010);
            }
            DownloadContent decodeResult = null;
            ImageTypeHelper.ImageType type = ImageTypeHelper.getImageType(content);
            // -1 表示根据图片类型选择解码方式
            if (sampleSize == -1){
                switch (type) {
                    case JPEG:
                    case PNG:
                    case PNG_A:
                    case BMP:
                    case SIMPLE_WEBP:
                    case LOSSLESS_WEBP:
                    case EXTENDED_WEBP_WITH_ALPHA:
                        sampleSize = 0;
                        break;
                    case GIF:
                        sampleSize = 1;
                        break;
                    case ANIMATED_WEBP:
                        sampleSize = 2;
                        break;
                    default:
                        break;
                }
            }
            switch (sampleSize) {
                case -1:
                case 0:
                    decodeResult = decodeContent(content, type, assetKey, width, height, hasTransform);
                    break;
                case 1:
                case 2:
                    decodeResult = new DownloadContent(true, sampleSize).setImageType(
                            type).setBytes(content);
                    break;
            }
            decodeResult.setRotation(3);
            return decodeResult;
        } catch (Exception e) {
            e.printStackTrace();
            return new DownloadContent(10011);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronous path: the request's getVersion() and getPriority() values fill the width and
     * height slots, and isRemote() fills the transform flag, matching how BaseSession.addEntry
     * aggregates them. processContent runs only on a successful load.
     */
    protected DownloadContent loadAssetRequest(AssetImageRequest request) {
        DownloadContent content = loadAssetContent(request.getSampleSize(), request.getUri().getPath(),request.getVersion(),request.getPriority(), request.isRemote());
        if (content != null && content.isSuccess()) {
            content = processContent(request, content);
        }
        return content;
    }

    @Override
    protected DownloadContent loadRequest(BaseImageRequest request) {
        return loadAssetRequest((AssetImageRequest)request);
    }

    /**
     * Runs one load for a whole session, so several requests for the same asset share a single
     * read and decode.
     */
    class AssetImageTask extends BaseTask<AssetImageRequest, AssetSession> {

        public AssetImageTask(AssetSession session) {
            super(session);
        }

        @Override
        public void run() {
            // A session finished before the executor reached it is skipped, since finishSession
            // does nothing but set this state.
            if (session.getState() == SessionState.FINISHED) {
                return;
            }
            // Uses the session-wide maxima gathered by addEntry, so the decoded bitmap is sized
            // for the largest requester; session.getPriority() holds the first request's sample
            // size.
            DownloadContent mainContent = AssetImageLoader.this.loadAssetContent(session.getPriority(),
                    session.getUri().getPath(), session.getMaxWidth(), session.getMaxHeight(), session.hasTransform());
            // Holding the session lock stops addEntry from adding entries while the queue is
            // drained. removeEntry locks the same monitor re-entrantly, and removing the last
            // entry marks the session FINISHED and drops it from the running-session helper.
            synchronized (session) {
                if (mainContent != null && mainContent.isSuccess()) {
                    Iterator<SessionEntry<AssetImageRequest>> entryIt = session.entryIterator();
                    while (entryIt.hasNext()) {
                        SessionEntry<AssetImageRequest> e = entryIt.next();
                        // processContent is applied per entry to the shared mainContent, so each
                        // request gets its own post-processed result; 3 is sent on success and 4
                        // on failure.
                        e.content = processContent(e.request, mainContent);
                        if ((e.content != null) && e.content.isSuccess()){
                            notifyEntry(3, e);
                        } else {
                            notifyEntry(4, e);
                        }
                        session.removeEntry(entryIt);
                    }
                } else {
                    Iterator<SessionEntry<AssetImageRequest>> entryIt = session.entryIterator();
                    while (entryIt.hasNext()) {
                        SessionEntry<AssetImageRequest> e = entryIt.next();
                        if(mainContent != null){
                            e.content = mainContent;
                        }else{
                            // With no content at all, each entry gets error 10001.
                            e.content = new DownloadContent(10001);
                        }
                        notifyEntry(4, e);
                        session.removeEntry(entryIt);
                    }
                }
            }
        }
    }

    /**
     * 解码数组成图片.
     */
    DownloadContent decodeContent(byte[] data, ImageTypeHelper.ImageType type, String url,
                                  int maxWidthForScale, int maxHeightForScale, boolean hasTransform) {
        // Decodes in three stages: a bounds-only pass to read dimensions, a subsampled decode, and
        // then a Matrix pass that downscales and rotates. Failures return codes instead of
        // throwing: 10004 for null data, 10002 on OutOfMemoryError (also reported), 10001 when no
        // bitmap came out, and 10006 when both resize attempts throw.
        int scaleFactor = 1;
        int targetW = 0;
        int targetH = 0;
        int rotation = 0;
        DownloadContent result = null;
        if (data == null) {
            result = new DownloadContent(10004);
            return result;
        }
        Bitmap bmp = null;
        try {
            // Only the first frame of an animated WebP becomes the bitmap. This branch is reached
            // only with sampleSize 0, since -1 maps animated WebP to raw bytes.
            if (type == ImageTypeHelper.ImageType.ANIMATED_WEBP) {
                AnimatedImageDecoder decoder = new AnimatedWebpDecoder();
                decoder.decode(data);
                decoder.setCacheKey(url);
                bmp = decoder.getFirstFrame();
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                // ARGB_8888 keeps alpha for requests that will be transformed; otherwise RGB_565
                // halves the memory per pixel.
                opts.inPreferredConfig = hasTransform ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                if (type == ImageTypeHelper.ImageType.JPEG) {
                    // Only JPEG has a rotation read here; other types are decoded as stored.
                    rotation = readJpegRotation(data);
                }
                // For 90 or 270 degrees, width and height swap so the limits are compared against
                // the image as displayed.
                if (rotation == 0 || rotation == 180) {
                    targetW = opts.outWidth;
                    targetH = opts.outHeight;
                } else {
                    targetW = opts.outHeight;
                    targetH = opts.outWidth;
                }
                if (maxWidthForScale > 0 && maxHeightForScale > 0) {
                    // The cross-multiplied ratio test lets the relatively shorter side decide the
                    // factor. Example: 4000x3000 against 1000x1000 gives 4000000 > 3000000, so the
                    // factor is 3000/1000 = 3. An image smaller than the limits truncates to 0,
                    // which BitmapFactory treats like 1.
                    if (targetW * maxHeightForScale > targetH * maxWidthForScale) {
                        float scaleProportion = (float) targetH / (float) maxHeightForScale;
                        scaleFactor = (int) scaleProportion;
                    } else {
                        float scaleProportion = (float) targetW / (float) maxWidthForScale;
                        scaleFactor = (int) scaleProportion;
                    }
                } else if (maxWidthForScale > 0) {
                    float scaleProportion = (float) targetW / (float) maxWidthForScale;
                    scaleFactor = (int) scaleProportion;
                } else if (maxHeightForScale > 0) {
                    float scaleProportion = (float) targetH / (float) maxHeightForScale;
                    scaleFactor = (int) scaleProportion;
                }
                opts.inSampleSize = scaleFactor;
                opts.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
        } catch (OutOfMemoryError error) {
            reportError(10002, url);
            result = new DownloadContent(10002)
                    .setImageType(type);
            result.frameCount = targetW;
            result.loopCount = targetH;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            result = new DownloadContent(10001)
                    .setImageType(type);
            result.frameCount = targetW;
            result.loopCount = targetH;
        } else {
            Bitmap retMap = null;
            float scale = -1.0f;
            try {
                float bmpW;
                float bmpH;
                if (rotation == 0 || rotation == 180) {
                    bmpW = bmp.getWidth();
                    bmpH = bmp.getHeight();
                } else {
                    bmpH = bmp.getWidth();
                    bmpW = bmp.getHeight();
                }
                float wScale = maxWidthForScale > 0 ? (float) maxWidthForScale / bmpW
                        : 1;
                float hScale = maxHeightForScale > 0 ? (float) maxHeightForScale
                        / bmpH : 1;
                // The larger ratio is kept, so the result covers both limits rather than fitting
                // inside them. Continuing the example, a 2000x1500 subsampled bitmap gives wScale
                // 0.5 and hScale about 0.667, which yields 1333x1000.
                scale = wScale > hScale ? wScale : hScale;
                Matrix matrix = new Matrix();
                // Only downscaling is applied; a scale of 1 or more leaves the size unchanged.
                if (scale < 1) {
                    matrix.postScale(scale, scale);
                }
                if (rotation != 0) {
                    matrix.postRotate(rotation);
                }
                if (scale < 1 || rotation != 0) {
                    retMap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                            bmp.getHeight(), matrix, true);
                    // createBitmap can hand back the source object itself, so the source is
                    // recycled only when a new bitmap was produced.
                    if (bmp != retMap) {
                        bmp.recycle();
                    }
                } else {
                    retMap = bmp;
                }
            } catch (Throwable e) {
                try {
                    // Fallback when the matrix pass throws: a fixed 700x700 scaled copy, which
                    // ignores aspect ratio.
                    retMap = Bitmap.createScaledBitmap(bmp, 700, 700, true);
                } catch (Throwable t) {
                    result = new DownloadContent(10006).setImageType(type);
                    result.frameCount = targetW;
                    result.loopCount = targetH;
                    return result;
                }
            }
            result = new DownloadContent(true, 0)
                    .setBitmap(retMap)
                    .setImageType(type);
            result.frameCount = targetW;
            result.loopCount = targetH;
            // Combines the subsample factor with the matrix scale; in the example, 3 / 0.667 is
            // about 4.5.
            result.scale = scaleFactor / scale;
        }
        return result;
    }

    public AssetSession newSession(){
        return new AssetSession();
    }

    @Override
    protected void finishSession(BaseSession session) {
        finishSession((AssetSession)session);
    }

    /**
     * A task already running keeps going after this; a task not yet started returns at its state
     * check.
     */
    protected void finishSession(AssetSession session){
        session.setState(SessionState.FINISHED);
    }

    protected void startSession(AssetSession session){
        // Each call queues a new task through the ImageLoader executor.
        submitTask(new AssetImageTask(session));
    }

    @Override
    public BaseSession createSession() {
        return newSession();
    }

    /**
     * This override takes a BaseSession and starts the decode task through the AssetSession
     * overload.
     */
    @Override
    protected void startSession(BaseSession e) {
        startSession((AssetSession)e);
    }
}
