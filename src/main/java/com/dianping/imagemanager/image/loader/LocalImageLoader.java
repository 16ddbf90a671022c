/*
 * Loads images from local file paths and hands the results to the entries of a loader session,
 * using a thread pool sized from the CPU count. Starting a session submits one LocalImageTask for
 * it; the task decodes the file once with loadImage, then applies processContent for each entry's
 * request, notifies the entry and removes it. loadImage either decodes a bitmap, preferring a
 * MediaStore thumbnail when one is found, or returns raw bytes or only the path, depending on the
 * mode. loadRequest loads synchronously on the caller's thread, and a single shared instance is
 * reached through getInstance.
 */
package com.dianping.imagemanager.image.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.ImageTypeHelper.ImageType;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;

import java.io.File;
import java.util.Iterator;

class LocalImageLoader extends ImageLoader {
	private final static String TAG = "LocalImageLoader";
	
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    
    /**
     * With 4 cores this gives a core pool size of 5 and a maximum of 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Stays null when the environment context is missing, and thumbnail lookup is then skipped.
     */
    private ContentResolver contentResolver = null;

    /**
     * One task per session, so a single decode result is shared by all entries waiting on the same
     * session.
     */
    class LocalImageTask extends BaseTask<LocalImageRequest, LocalSession> {

        public LocalImageTask(LocalSession session) {
            super(session);
        }

        @Override
        public void run() {
            // finishSession sets this state; once a task is past this check it still runs to the
            // end.
            if (session.getState() == SessionState.FINISHED) {
                return;
            }

            int v = session.request.getDecodeMode();
            DownloadContent content =
                    loadImage(session.getPriority(), session.getUri().getPath(), v, 
                    		session.getMaxWidth(), session.getMaxHeight(), session.hasTransform());
            // Entries are handled and removed while holding the session's monitor.
            synchronized (session) {
                if (content != null && content.isSuccess()) {
                	content.setRotation(1);//之前做了旋转处理
                    Iterator<SessionEntry<LocalImageRequest>> iterator = session.entryIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<LocalImageRequest> entry = iterator.next();
                        // Each entry gets its own processed copy from its own request, and is
                        // notified with 3 on success or 4 on failure.
                        entry.content = processContent(entry.request, content);
                        if (entry.content  != null && entry.content.isSuccess()) {
                            notifyEntry(3, entry);
                        } else {
                            notifyEntry(4, entry);
                        }
                        session.removeEntry(iterator);
                    }
                } else {
                    Iterator<SessionEntry<LocalImageRequest>> iterator = session.entryIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<LocalImageRequest> entry = iterator.next();
                        // A null result is replaced by a failed content with code 10001, tagged
                        // with the session URL.
                        entry.content = content != null ? content : new DownloadContent(10001);
                        entry.content.setPath(session.getUrl());
                        notifyEntry(4, entry);
                        session.removeEntry(iterator);
                    }
                }
            }
        }

    }

    /**
     * Returns code 10004 for an empty path and 10009 for a missing file. A positive version is
     * used as the MediaStore image ID for the thumbnail lookup. priority, priority2 and remote are
     * only passed on to decodeFile.
     */
    DownloadContent loadImage(int mode, String path, int version, int priority, int priority2, boolean remote) {
        if (TextUtils.isEmpty(path)) {
            return new DownloadContent(10004);
        }
        File file = new File(path);
        if (!file.exists()) {
            return new DownloadContent(10009);
        }
        ImageType imageType = ImageTypeHelper.getImageType(path);
        int realMode = mode;
        DownloadContent content = null;
        // -1: pick the mode from the detected image type
        if (mode == -1) {
            switch (imageType) {
                case JPEG:
                case SIMPLE_WEBP:
                case PNG_A:
                case PNG:
                case LOSSLESS_WEBP:
                case EXTENDED_WEBP_WITH_ALPHA:
                case BMP:
                    // Static formats map to 0, GIF to 1 and animated WebP to 2; any other type
                    // keeps -1, which still takes the bitmap branch below.
                    realMode = 0;
                    break;
                case GIF:
                    realMode = 1;
                    break;
                case ANIMATED_WEBP:
                    realMode = 2;
                    break;
                default:
                    break;
            }
        }
        if (realMode == 0 || realMode == -1) {
        	int rotation = 0;
        	// Orientation is read only for JPEG files; other types keep rotation 0.
        	if(imageType == ImageType.JPEG) {
        		rotation = readRotation(path);
        	}
            // use thumbnail 
        	boolean hasThumbnail = false;
            Cursor cursor = null;
            String realPath = path;
            // Looks up the thumbnail row whose IMAGE_ID equals version, e.g. IMAGE_ID=42; a
            // version of 0 or less skips the query.
            if (version > 0 && contentResolver != null) {
                try {
                    String[] projection = {
                            Thumbnails.DATA, Thumbnails.IMAGE_ID
                    };
                    String selection = Thumbnails.IMAGE_ID + "=" + version;
                    cursor = contentResolver.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String thumbnail = cursor.getString(cursor.getColumnIndex(Thumbnails.DATA));
                        File thumbnailFile = new File(thumbnail);
                        // The thumbnail replaces the original only if it exists as a regular file.
                        if (thumbnailFile.exists() && thumbnailFile.isFile()) {
                            realPath = thumbnail;
                            hasThumbnail = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Receives the path actually decoded and the original path separately.
            content = decodeFile(realPath, imageType, path, priority, priority2, remote);
            if (content == null) {
                content = new DownloadContent(10001);
            }
            
            //针对原图旋转图片
            if(hasThumbnail && rotation != 0 && content != null && content.isSuccess()) {
            	Matrix matrix = new Matrix();
                Bitmap bitmap = content.getBitmap();
                matrix.setRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                // createBitmap can return the input bitmap itself, which must not be recycled in
                // that case.
                if(output != bitmap) {
                	bitmap.recycle();
                }
                content.setBitmap(output);
            }
        } else if (realMode == 1 || realMode == 2) {
            // Modes 1 and 2 carry the whole file's bytes and detected type instead of a bitmap.
            content =
                    new DownloadContent(true, realMode).setBytes(readBytes(path)).setImageType(imageType)
                            .setPath(path);
        } else if (realMode == 3) {
            // Mode 3 and every other mode carry only the path.
            content = new DownloadContent(true, 3).setPath(path);
        } else {
            content = new DownloadContent(true, realMode).setPath(path);
        }
        // content is non-null here on every branch.
        content.setRotation(1);//之前做了旋转处理
        return content;
    }
    
    
    @Override
    protected DownloadContent loadRequest(BaseImageRequest request) {
        // Any request that is not a LocalImageRequest throws ClassCastException here.
        return loadLocalRequest((LocalImageRequest)request);
    }

    protected DownloadContent loadLocalRequest(LocalImageRequest request) {
        DownloadContent retMsg = loadImage(request.getSampleSize(), request.getUri().getPath(), request.getDecodeMode(),
                request.getVersion(), request.getPriority(), request.isRemote());
        // processContent runs only on success; failures are returned unchanged.
        return retMsg != null && retMsg.isSuccess() ? processContent(request, retMsg) : retMsg;
    }

    /**
     * Pool sizes come from the CPU count; a null context is caught and logged, leaving
     * contentResolver null.
     */
    private LocalImageLoader() {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE);
        try {
            contentResolver = DPImageEnvironment.getInstance().context.getContentResolver();
        } catch (NullPointerException e) {
            CodeLogUtils.logError(LocalImageLoader.class, "DPImageEnvironment.applicationContext == null, isInited="
                    + DPImageEnvironment.getInstance().initialized);
        }
    }

    @Override
    protected void finishSession(BaseSession session) {
        markFinished((LocalSession) session);
    }

    protected void executeSession(LocalSession session) {
        // Each call queues exactly one new task on the pool.
        submitTask(new LocalImageTask(session));
    }

    public LocalSession newSession() {
        return new LocalSession();
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class LocalImageLoaderInnerClass {
        static final LocalImageLoader INSTANCE = new LocalImageLoader();
    }

    public static LocalImageLoader getInstance() {
        return LocalImageLoaderInnerClass.INSTANCE;
    }

    @Override
    protected void startSession(BaseSession session) {
        executeSession((LocalSession) session);
    }

    protected void markFinished(LocalSession session) {
        session.setState(SessionState.FINISHED);
    }

    @Override
    public BaseSession createSession() {
        // Every call returns a fresh LocalSession.
        return newSession();
    }


}
