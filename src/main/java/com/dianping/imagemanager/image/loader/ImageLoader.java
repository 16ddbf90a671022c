/*
 * Requests that share a cache key share one session: addListener first checks the memory cache and
 * answers from it at once, otherwise it joins the running session for that key or creates,
 * registers and starts a new one. Subclasses supply the session type, how a session starts and how
 * one request loads, while this class gives them a worker pool, file decoding into DownloadContent
 * with EXIF rotation, and notification. Every listener call is posted to the main thread, and a
 * successful bitmap enters the memory cache before that post. Removing a session's last listener
 * cancels and finishes the session.
 */
package com.dianping.imagemanager.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.imagemanager.image.cache.memory.ImageMemoryCache;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.ImageTypeHelper.ImageType;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the loaders. Requests for one tag share a session: the first one starts it, later ones
 * join it, and every entry is told on the main thread how its load went (1 start, 2 progress,
 * 3 success, 4 failure). Successful bitmaps go to the memory cache, which is looked at before any
 * session is made.
 */
abstract class ImageLoader {

    /**
     * Message codes for notifyEntry; sendMessageWithData turns each into listener calls, and
     * success and failure both end with onFinish.
     */
    static final int MSG_START = 1;
    static final int MSG_PROGRESS = 2;
    static final int MSG_SUCCESS = 3;
    static final int MSG_FAILURE = 4;

    /**
     * One main-looper handler for all loaders, so every listener callback runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    private final RunningSessionHelper helper = new RunningSessionHelper();

    ImageLoader(int corePoolSize, int maxPoolSize) {
        // Core and maximum sizes are the same, so with the unbounded queue, tasks wait in it once
        // all threads are busy; allowCoreThreadTimeOut lets idle threads end after 30 seconds.
        executor = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public abstract BaseSession createSession();

    protected abstract void startSession(BaseSession session);

    protected abstract DownloadContent loadRequest(BaseImageRequest request);

    /**
     * Only marks the session FINISHED; NetworkImageLoader's task checks this state when it starts
     * and then skips its load.
     */
    protected void finishSession(BaseSession session) {
        session.setState(SessionState.FINISHED);
    }

    /**
     * Does nothing here; removeListener calls it just before finishSession when a session loses
     * its last entry.
     */
    protected void cancelSession(BaseSession session) {
    }

    protected void submitTask(Runnable task) {
        executor.execute(task);
    }

    @SuppressWarnings("unchecked")
    public void addListener(BaseImageRequest request, ImageDownloadListener listener) {
        SessionEntry entry = new SessionEntry(request, listener);
        // A memory-cache hit is answered with success straight away, with no start message and no
        // session.
        if (request.isMemoryCache()) {
            Bitmap bitmap = ImageMemoryCache.getInstance().get(request.getProcessedKey(), request.getCacheBucket(), false, true);
            if (bitmap != null) {
                entry.content = new DownloadContent(true, DownloadContent.TYPE_BITMAP).setBitmap(bitmap);
                notifyEntry(MSG_SUCCESS, entry);
                return;
            }
        }
        BaseSession session;
        synchronized (helper) {
            // Looked up by the request's cache key, while new sessions are stored under their tag,
            // so the two must agree for later requests to join.
            session = helper.getSession(request.getCacheKey());
            if (session != null) {
                // A joining entry is told of the start only when addEntry accepts it.
                if (session.addEntry(entry)) {
                    notifyEntry(MSG_START, entry);
                }
                return;
            }
            // Lookup, creation and registration happen under one helper lock, so two concurrent
            // addListener calls for the same key end up in a single session.
            session = createSession();
            session.initialize(entry, helper);
            helper.putSession(session.getTag(), session);
        }
        // Runs after the helper lock is released, so other addListener calls are not held up while
        // the session starts.
        notifyEntry(MSG_START, entry);
        startSession(session);
    }

    @SuppressWarnings("unchecked")
    public void removeListener(BaseImageRequest request, ImageDownloadListener listener) {
        // Entries are matched by listener identity, and only the first match is removed.
        BaseSession session = helper.getSession(request.getCacheKey());
        if (session == null) {
            return;
        }
        synchronized (session) {
            Iterator<SessionEntry> it = session.entryIterator();
            while (it.hasNext()) {
                if (it.next().listener == listener) {
                    session.removeEntry(it);
                    // When the last entry goes, the session is cancelled and then marked FINISHED,
                    // so a task that has not started its load skips it.
                    if (session.isEmpty()) {
                        cancelSession(session);
                        finishSession(session);
                    }
                    return;
                }
            }
        }
    }

    protected void notifyEntry(int what, SessionEntry entry) {
        sendMessageWithData(what, null, entry);
    }

    protected void sendMessageWithData(final int what, final Bundle data, final SessionEntry entry) {
        final BaseImageRequest request = entry.request;
        // The content is read now, when the message is sent, so a later change to entry.content
        // does not reach this listener.
        final DownloadContent content = entry.content;
        // The bitmap goes into the memory cache on the calling thread before the post, so a new
        // request for the same key can hit the cache even before this listener hears of success.
        if (what == MSG_SUCCESS && request.isMemoryCache() && content != null && content.getBitmap() != null) {
            ImageMemoryCache.getInstance().put(request.getProcessedKey(), request.getCacheBucket(), content.getBitmap(), false);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageDownloadListener listener = entry.listener;
                switch (what) {
                    case MSG_START:
                        listener.onStart(request);
                        break;
                    case MSG_PROGRESS:
                        // Progress reads count and total from data, so a progress message needs a
                        // Bundle holding both.
                        listener.onProgress(request, data.getInt("count"), data.getInt("total"));
                        break;
                    // Success and failure both end with onFinish, which gets the same content as
                    // the first call.
                    case MSG_SUCCESS:
                        listener.onSuccess(request, content);
                        listener.onFinish(request, content);
                        break;
                    case MSG_FAILURE:
                        listener.onFailure(request);
                        listener.onFinish(request, content);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Applies the request's processor to a decoded bitmap; without a processor, or for content
     * that is no bitmap, the content is handed on as it is.
     */
    protected DownloadContent processContent(BaseImageRequest request, DownloadContent content) {
        ImageProcessor processor = request.getProcessor();
        if (processor == null || content == null || content.getBitmap() == null) {
            return content;
        }
        Bitmap processed = processor.process(content.getBitmap());
        // A processor that returns null turns a good load into failure 10008 that keeps only the
        // path.
        if (processed == null) {
            return new DownloadContent(10008).setPath(content.getPath());
        }
        DownloadContent result = new DownloadContent(true, content.getContentType())
                .setBitmap(processed).setImageType(content.getImageType()).setPath(content.getPath())
                .setRotation(content.getRotation()).setDuration(content.getDuration());
        // scale is carried over, so the result still tells how far the decode shrank the image.
        result.scale = content.scale;
        return result;
    }

    /**
     * Loads a file by mode, as the request's sample size gives it: -1 picks by the image's type,
     * 0 decodes a bitmap, 1 and 2 hand on the raw bytes (GIF, animated WebP), 3 only the path.
     */
    protected DownloadContent decodeFile(String path, int mode, String url, int maxWidth, int maxHeight, boolean hasTransform) {
        if (TextUtils.isEmpty(path)) {
            return new DownloadContent(10004);
        }
        // An empty path gives 10004 and a path that is no file gives 10009, before any read.
        if (!new File(path).isFile()) {
            return new DownloadContent(10009);
        }
        ImageType type = ImageTypeHelper.getImageType(path);
        if (mode == -1) {
            // Only mode -1 lets the type decide, e.g. a GIF becomes mode 1 and its bytes are
            // handed on undecoded.
            mode = type == ImageType.GIF ? 1 : type == ImageType.ANIMATED_WEBP ? 2 : 0;
        }
        if (mode == 1 || mode == 2) {
            byte[] bytes = readBytes(path);
            return bytes == null ? new DownloadContent(10011)
                    : new DownloadContent(true, mode).setBytes(bytes).setImageType(type).setPath(path);
        }
        if (mode == 3) {
            return new DownloadContent(true, 3).setImageType(type).setPath(path);
        }
        // Mode 0, and any mode not handled above, falls through to a bitmap decode.
        return decodeFile(path, type, url, maxWidth, maxHeight, hasTransform);
    }

    /**
     * Decodes a bitmap no bigger than needed for maxWidth x maxHeight (0 is no limit), turned
     * upright by the JPEG's EXIF orientation.
     */
    protected DownloadContent decodeFile(String path, ImageType type, String url, int maxWidth, int maxHeight, boolean hasTransform) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, with no pixels
            // allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int rotation = type == ImageType.JPEG ? readRotation(path) : 0;
            // A 90 or 270 degree rotation swaps width and height, so the limits apply to the
            // upright image.
            int w = rotation % 180 == 0 ? opts.outWidth : opts.outHeight;
            int h = rotation % 180 == 0 ? opts.outHeight : opts.outWidth;
            int sample = 1;
            // Doubles the sample while halving once more still meets every set limit; e.g.
            // 4000x3000 with maxWidth 1000 and no height limit: 2000 >= 1000 gives 2, 1000 >= 1000
            // gives 4, 500 stops, so sample is 4. With both limits 0 the loop never runs.
            while ((maxWidth > 0 || maxHeight > 0) && (maxWidth <= 0 || w / (sample * 2) >= maxWidth)
                    && (maxHeight <= 0 || h / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            // ARGB_8888 when a transform follows, otherwise RGB_565, which takes half the memory
            // but keeps no alpha.
            opts.inPreferredConfig = hasTransform ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) {
                reportError(10001, url);
                return new DownloadContent(10001).setImageType(type).setPath(url);
            }
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the source itself, and recycling it then would destroy
                // the result.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            DownloadContent content = new DownloadContent(true, DownloadContent.TYPE_BITMAP).setBitmap(bitmap)
                    .setImageType(type).setPath(path);
            // Records the subsampling, e.g. sample 4 gives a scale of 0.25.
            content.scale = 1f / sample;
            return content;
        } catch (OutOfMemoryError e) {
            reportError(10002, url);
            return new DownloadContent(10002).setImageType(type);
        }
    }

    /** The clockwise degrees that the JPEG's EXIF orientation asks for. */
    protected int readRotation(String path) {
        try {
            return degrees(new ExifInterface(path));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Same as readRotation but for bytes in memory; unreadable data counts as no rotation.
     */
    protected int readJpegRotation(byte[] data) {
        try {
            return degrees(new ExifInterface(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            return 0;
        }
    }

    private static int degrees(ExifInterface exif) {
        // Only the three plain rotations count; mirrored orientations and a missing tag give 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Reads the whole file into memory; any read error gives null, which decodeFile turns into
     * 10011.
     */
    protected byte[] readBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    protected void reportError(int errorCode, String url) {
        // Each error goes both to the code log and to the monitor under imagemanager.error, with
        // the url.
        CodeLogUtils.logError(getClass(), "image load failed, code=" + errorCode + " url=" + url);
        MonitorUtils.monitorWithUrl("imagemanager.error", errorCode, 0, 0, 0, url);
    }

    protected void reportMonitor(String command, int code, int requestBytes, int responseBytes, int cost) {
        MonitorUtils.monitor(command, code, requestBytes, responseBytes, cost);
    }
}
