/*
 * Serves image requests from local files as a single shared service whose worker pool is sized
 * from the CPU count. A session handed to submitSession runs as one LocalImageTask, while
 * downloadRequest calls the same fetchContent synchronously for one request. fetchContent checks
 * the path, detects the image type when the caller passes -1, and for static images can swap in a
 * media-store thumbnail, rotating it when needed. The task then hands every waiting entry of the
 * session either an error result or the loaded content, running each entry's own image processor
 * on a private copy of static bitmaps.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.File;
import java.util.Iterator;

public class LocalImageService extends BaseImageDownloadService {

    /**
     * Pool sizes follow the core count: with 4 cores the pool keeps 5 threads and grows to at most
     * 9.
     */
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    public static final int corePoolSize = processorCount + 1;
    public static final int maxPoolSize = (processorCount * 2 + 1);

    /**
     * Read when the single instance is built, so DPImageEnvironment.context must already be set
     * before the first getInstance call.
     */
    private ContentResolver contentResolver = DPImageEnvironment.context.getContentResolver();

    /**
     * The instance is created when the holder class is first initialized, which the JVM performs
     * once under its class-initialization lock.
     */
    public static LocalImageService getInstance() {
        return LocalImageServiceInnerClass.instance;
    }

    /**
     * Private so that only the holder class creates the instance.
     */
    private LocalImageService() {
        super(corePoolSize, maxPoolSize);
    }

    @Override
    protected void submitSession(Session session) {
        // Each session becomes exactly one pool task, which serves all of the session's entries.
        submitTask(new LocalImageTask(session));
    }

    @Override
    protected boolean isSupportedRequest(BaseImageRequest request) {
        // downloadRequest and LocalImageTask both cast to LocalImageRequest, which relies on this
        // check having filtered requests first.
        return request instanceof LocalImageRequest;
    }

    @Override
    protected void onSessionClosed(Session session) {

    }

    @Override
    protected DownloadContent downloadRequest(BaseImageRequest request) {
        // Synchronous counterpart of LocalImageTask: the same fetchContent call, but without
        // per-entry processing or posting.
        return fetchContent(request.getImageType(), request.getPath(), ((LocalImageRequest)request).getImageId(), request.getRequestWidth(), request.getRequestHeight(), request.isNeedGif());
    }

    class LocalImageTask extends BaseTask {

        public LocalImageTask(Session session) {
            super(session);
        }

        @Override
        public void run() {
            // A session that is already finished is skipped, so no file work is done for it.
            if (session.getState() == SessionState.FINISHED) {
                return;
            }
            int imageId = ((LocalImageRequest)session.request).getImageId();
            final DownloadContent content = fetchContent(session.getImageType(), session.getPath(), imageId, session.getRequestWidth(), session.getRequestHeight(), session.isNeedGif());

            // On failure, each entry gets its own content carrying code 10001 and the requested
            // path, is posted as result kind 4, and is removed through the iterator so the session
            // no longer holds it.
            if (content == null || !content.isSuccess()) {
                Iterator<SessionEntry> downSessionEntryIterator = session.entryIterator();
                while (downSessionEntryIterator.hasNext()) {
                    SessionEntry downSessionEntry = downSessionEntryIterator.next();
                    downSessionEntry.content = new DownloadContent(10001);
                    downSessionEntry.content.setPath(session.getPath());
                    LocalImageService.this.postResult(4, downSessionEntry);
                    session.removeEntry(downSessionEntryIterator);
                }
            } else {
                content.setCacheType(1);
                Iterator<SessionEntry> downSessionEntryIterator = session.entryIterator();
                while (downSessionEntryIterator.hasNext()) {
                    SessionEntry downSessionEntry = downSessionEntryIterator.next();
                    ImageProcessor imageProcessor;
                    DownloadContent processorContent = null;
                    // Only static bitmaps (type 0 or -1) go through a processor; each processor
                    // works on an immutable ARGB_8888 copy, so the shared bitmap that entries
                    // without a processor receive stays unchanged.
                    if ((imageProcessor = downSessionEntry.request.getImageProcessor()) != null && (content.getImageType() == 0 || content.getImageType() == -1)) {
                        processorContent = new DownloadContent(true, 0).setBitmap(imageProcessor.process(content.getBitmap().copy(Bitmap.Config.ARGB_8888, false))).setPath(session.getPath()).setCacheType(1);
                    } else {
                        processorContent = content;
                    }
                    downSessionEntry.content = processorContent;
                    LocalImageService.this.postResult(3, downSessionEntry);
                    session.removeEntry(downSessionEntryIterator);
                }
            }

        }
    }

    /**
     * Returns code 10004 for a null or empty path and 10009 for a missing file; any other result
     * is marked with cache type 1. For example, an empty path returns 10004 without touching the
     * file system.
     */
    DownloadContent fetchContent(int source, String filePath, int imageId, int reqWidth, int reqHeight, boolean needGif) {
        DownloadContent downloadContent;
        if (TextUtils.isEmpty(filePath)) {
            downloadContent = new DownloadContent(10004);
        } else {
            File localFile = new File(filePath);
            if (!localFile.exists()) {
                downloadContent = new DownloadContent(10009);
            } else {

                // When the caller names the type, isJpg stays true, so rotation is read from any
                // file requested as type 0 or -1.
                boolean isJpg = true;
                // -1: type not given, detect it from the file
                if (source == -1) {
                    // Types not listed below leave source at -1, which is then decoded like a
                    // static image, with isJpg false.
                    ImageTypeHelper.ImageType imageType = ImageTypeHelper.getImageType(filePath);
                    switch (imageType) {
                        case JPEG:
                        case SIMPLE_WEBP:
                        case PNG_A:
                        case PNG:
                        case LOSSLESS_WEBP:
                        case EXTENDED_WEBP_WITH_ALPHA:
                        case BMP:
                            source = 0;
                            break;
                        case GIF:
                            source = 1;
                            break;
                        case ANIMATED_WEBP:
                            source = 2;
                            break;
                        default:
                            break;
                    }
                    isJpg = (imageType == ImageTypeHelper.ImageType.JPEG);
                }

                // Static images are decoded to a bitmap, types 1 and 2 keep the raw file bytes,
                // and every other type carries only the path.
                switch (source) {
                    case 0:
                    case -1:
                        int degree = isJpg ? readRotation(filePath) : 0;
                        boolean hasThumbnail = false;
                        String thumbPath = filePath;
                        // The thumbnail lookup runs only for a positive media id; any query error
                        // is printed and the full file is decoded instead.
                        if (imageId > 0) {
                            Cursor cursor = null;
                            try {
                                String[] projection = new String[] { MediaStore.Images.Thumbnails.DATA,
                                        MediaStore.Images.Thumbnails.IMAGE_ID };
                                String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId;
                                cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    String thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                                    File thumbnailFile = new File(thumbnailPath);
                                    // A thumbnail row is used only if its file exists and is a
                                    // regular file; otherwise thumbPath stays the original path.
                                    if (thumbnailFile.exists() && thumbnailFile.isFile()) {
                                        hasThumbnail = true;
                                        thumbPath = thumbnailPath;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        // The thumbnail, or the original file when none is found, is decoded, with
                        // the original path passed as well.
                        downloadContent = decodeFromFile(thumbPath, isJpg, filePath, reqWidth, reqHeight, needGif);
                        // Rotation is applied only when a thumbnail was used and the original JPEG
                        // reports a non-zero degree. For example, with 90 degrees a 200x100 bitmap
                        // is turned about its center (100, 50), giving a 100x200 result.
                        if (hasThumbnail && degree != 0 && downloadContent != null && downloadContent.isSuccess()) {
                            Matrix matrix = new Matrix();
                            Bitmap bitmap = downloadContent.getBitmap();
                            matrix.setRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                                    false);
                            // createBitmap can return the source bitmap itself, so the old bitmap
                            // is recycled only when a new one was made.
                            if (rotated != bitmap) {
                                bitmap.recycle();
                            }
                            downloadContent.setBitmap(rotated);
                        }
                        break;
                    case 1:
                    case 2:
                        downloadContent = new DownloadContent(true, source).setData(decodeSource(filePath)).setPath(filePath);
                        break;
                    case 3:
                        downloadContent = new DownloadContent(true, source).setPath(filePath);
                        break;
                    default:
                        downloadContent = new DownloadContent(true, source).setPath(filePath);
                        break;
                }

                downloadContent.setCacheType(1);
            }
        }
        return downloadContent;
    }

    /**
     * Holder class that creates the instance on first access to getInstance.
     */
    private static class LocalImageServiceInnerClass {
        static final LocalImageService instance = new LocalImageService();
    }

}
