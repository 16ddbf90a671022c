/*
 * Image file helpers for decoding, downscaling, rotating by EXIF orientation, cropping and saving
 * bitmaps as JPEG or PNG. A static initializer fixes the cache folder for thumbnails and the long
 * and short screen sides used as size targets. readExifInfo turns the orientation tag into a
 * rotation and mirror flag that rotateBitmap applies; decodeBitmap, compressInPlace,
 * generateThumbnailWithSize and cropImage run that pair after decoding. Files are written through
 * saveBitmap or, when a byte limit applies, saveWithSizeLimit. Its async variant runs off the
 * calling thread and reports back through a Handler.
 */
package com.meituan.banma.base.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BanmaImageUtils {
    public static final String TAG = "BanmaImageUtils";
    /**
     * Folder for generated thumbnails: the external cache directory, or the internal one when that
     * is unavailable.
     */
    private static final String cacheDir;
    private static final int screenMaxSize;
    private static final int screenMinSize;

    static {
        String dir = null;
        try {
            // getExternalCacheDir can return null when external storage is unavailable; the
            // exception is logged and the internal cache is used below.
            dir = CommonAgent.getApplication().getExternalCacheDir().getAbsolutePath();
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }
        int wScreenSize = CommonAgent.getApplication().getResources().getDisplayMetrics().widthPixels;
        int hScreenSize = CommonAgent.getApplication().getResources().getDisplayMetrics().heightPixels;
        int maxScreenSize = Math.max(wScreenSize, hScreenSize);
        int minScreenSize = Math.min(wScreenSize, hScreenSize);

        // Non-positive display metrics fall back to 1080 for the short side and 1920 for the long
        // side.
        if (minScreenSize <= 0) {
            minScreenSize = 1080;
        }
        if (maxScreenSize <= 0) {
            maxScreenSize = 1920;
        }
        screenMinSize = minScreenSize;
        screenMaxSize = maxScreenSize;
        if (TextUtils.isEmpty(dir)) {
            dir = CommonAgent.getApplication().getCacheDir().getAbsolutePath();
        }
        cacheDir = dir;
    }

    /**
     * Scale factors are target over source per axis, so 400x200 to 200x100 scales both by 0.5; any
     * exception, such as a null bitmap, returns null.
     */
    public static Bitmap scaleBitmap(Bitmap oldBitmap, double newWidth, double newHeight){
        try{
            float width = oldBitmap.getWidth();
            float height = oldBitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleWidth = ((float)newWidth) / width;
            float scaleHeight = ((float)newHeight) / height;
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, (int)width, (int)height, matrix, true);
            return bitmap;
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    /**
     * Decodes in two passes: bounds only to pick a sample size, then pixels at that size, and
     * finally applies the EXIF rotation and mirror. The requested size refers to the upright
     * image, and null is returned when the file cannot be decoded.
     */
    @Nullable
    public static Bitmap decodeBitmap(String fileName, int newWidth, int newHeight){
        ExifInfo exifInfo = readExifInfo(fileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight, exifInfo.degrees);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        if (bitmap == null) {
            return bitmap;
        }
        return rotateBitmap(bitmap, exifInfo.degrees, exifInfo.mirrored);
    }

    /**
     * For 90 or 270 degrees the stored sides are swapped to compare with the upright requested
     * size. Ratios are truncated and the smaller wins: a stored 4000x3000 rotated 90 gives width
     * 3000, height 4000, and against 1000x1000 the ratios are 4 and 3, so 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int degrees) {
        int height;
        int width;
        if(degrees == 90 || degrees == 270) {
            width = options.outHeight;
            height = options.outWidth;
        } else {
            width = options.outWidth;
            height = options.outHeight;
        }

        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = (int) ((float) height / reqHeight);
            final int widthRatio = (int) ((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        // Covers a ratio truncated to 0: with height 500 against 1000 and width 3000 against 1000
        // the minimum is 0, clamped here to 1.
        inSampleSize = Math.max(1, inSampleSize);
        return inSampleSize;
    }

    /**
     * Rewrites the file only when EXIF reports a rotation or mirror. It decodes at full size in
     * RGB_565, bakes the orientation into the pixels and saves at quality 100, as JPEG unless the
     * path ends with .png. Exceptions are logged as warnings.
     */
    public static void compressInPlace(final String path) {
        if (TextUtils.isEmpty(path)) return;
        ExifInfo exifInfo = readExifInfo(path);
        if (exifInfo.degrees == 0 && !exifInfo.mirrored) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            bitmap = rotateBitmap(bitmap, exifInfo.degrees, exifInfo.mirrored);
            saveBitmap(bitmap, path, !path.endsWith(".png"), 100);
        } catch (Exception e) {
            LogUtils.warn(TAG, e.getMessage());
        }
    }

    /**
     * Creates missing parent folders and the file, then encodes into it. Any exception, including
     * a null bitmap or a path without a parent, is logged and returns null, and the stream is
     * closed in every case.
     */
    public static File saveBitmap(Bitmap bitmap, String bitName, boolean isJpg, int quality) {
        FileOutputStream fileOutputStream = null;
        File file;
        try {
            file = new File(bitName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(isJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, fileOutputStream);
        } catch (Exception e) {
            LogUtils.errorObject(TAG, e);
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static File generateThumbnail(String path, int maxSize, boolean isPng, boolean isForce) {
        // Target long side is 1.5 times the short screen side, so a 1080 pixel side gives 1620.
        return generateThumbnailWithSize(path, maxSize, isPng , isForce, (int) (screenMinSize * 1.5F));
    }

    /**
     * maxSize is passed to compress as the quality, and size is the long side the sample size aims
     * for.
     */
    public static File generateThumbnailWithSize(String path, int maxSize, boolean isPng, boolean isForce, int size) {
        if(TextUtils.isEmpty(path)){
            return null;
        }
        String fileName = new Md5FileNameGenerator().generateName(path);
        String thumbnailPath = String.format("%1$s/%2$s%3$s", cacheDir, fileName, isPng ? ".png" : ".jpg");
        File thumbnailFile = new File(thumbnailPath);
        // An existing cached file for this path and format is returned without decoding unless
        // isForce is set.
        if (!isForce && thumbnailFile.exists()) {
            return thumbnailFile;
        }
        ExifInfo exifInfo = readExifInfo(path);
        FileOutputStream fileOutputStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(path, options);

            float maxSideLength = Math.max(options.outHeight, options.outWidth);
            // The longer stored side decides, regardless of orientation: 4000 against 1620 gives
            // 2.47, rounded up to a sample size of 3. An image already at or under size is decoded
            // at full resolution.
            float realScale = maxSideLength / size;
            if (realScale > 1) {
                int scale = (int) Math.ceil(realScale);
                options.inSampleSize = scale;
            }
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            bitmap = rotateBitmap(bitmap, exifInfo.degrees, exifInfo.mirrored);
            if(bitmap == null){
                return null;
            }
            if(!thumbnailFile.getParentFile().exists()){
                thumbnailFile.getParentFile().mkdirs();
            }
            if (!thumbnailFile.exists()) {
                thumbnailFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(thumbnailFile);
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, maxSize, fileOutputStream);
        } catch (FileNotFoundException e) {
            LogUtils.errorObject(TAG, e);
            return null;
        } catch (IOException e) {
            LogUtils.errorObject(TAG, e);
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return thumbnailFile;
    }

    /**
     * The flip is added before the rotation, so a mirrored orientation is flipped and then turned.
     * When a new bitmap is produced the input is recycled, so callers must use only the returned
     * bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation, boolean horizontalFlip) {
        if (bitmap == null) {
            return null;
        }
        if (rotation == 0 && !horizontalFlip) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (horizontalFlip) {
            matrix.postScale(-1, 1);
        }
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Holds the rotation in degrees, one of 0, 90, 180 or 270, and whether a horizontal flip is
     * needed first.
     */
    public static class ExifInfo {
        int degrees;
        boolean mirrored;
        ExifInfo(int degrees, boolean mirrored) {
            this.degrees = degrees;
            this.mirrored = mirrored;
        }
    }

    /**
     * An unreadable file or unknown orientation yields 0 degrees and no mirror. For example,
     * TRANSPOSE becomes 270 with mirrored set, which rotateBitmap applies as a flip followed by a
     * 270 degree turn.
     */
    public static ExifInfo readExifInfo(String path) {
        int rotation = 0;
        boolean mirrored = false;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations fall through to the rotation they share
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    mirrored = true;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    mirrored = true;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    mirrored = true;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    mirrored = true;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            LogUtils.warn(TAG, String.format("Can't read EXIF tags from file [%s]", path));
        }
        return new ExifInfo(rotation, mirrored);
    }

    /**
     * Decodes bounds only; when the file cannot be decoded, the reported width and height are -1.
     */
    public static Rect getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    /**
     * The first check compares the in-memory pixel byte count, not the encoded size, and a bitmap
     * whose raw pixels fit is written as JPEG at quality 100 through saveBitmap. A null bitmap
     * returns without writing.
     */
    public static void saveWithSizeLimit(Bitmap bm, String savePath, long maxSizeInKb) throws IOException {
        if (bm == null) {
            return;
        }
        long maxSizeInByte = maxSizeInKb * 1024L;
        if (bm.getByteCount() <= maxSizeInByte) {
            if (saveBitmap(bm, savePath, true, 100) == null) {
                throw new IOException(String.format("can't save to %s ", savePath));
            }
            return;
        }
        int compressRate = 100;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Tries JPEG quality 100, 90 and so on down to 0, at most 11 passes, keeping the first
        // encoding within the limit; with maxSizeInKb 200 the limit is 204800 bytes. After quality
        // 0 fails the rate is -10 and the call throws.
        while (compressRate >= 0) {
            bm.compress(Bitmap.CompressFormat.JPEG,  compressRate, bos);
            if (bos.toByteArray().length <= maxSizeInByte) {
                break;
            }
            bos.reset();
            compressRate -= 10;
        }
        if (compressRate < 0) {
            throw new IOException(String.format("can't compress to maxSizeInKb : %s ", maxSizeInKb));
        }
        FileOutputStream fos = null;
        try {
            // Writes the buffered bytes directly; unlike saveBitmap, no parent folder is created
            // here.
            fos = new FileOutputStream(savePath);
            fos.write(bos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * maxSize is a limit in kilobytes. The source is deleted only after the save succeeded, and
     * any IOException is printed with the source left in place.
     */
    public static void compressImage(String srcPath, String desPath, int maxSize, boolean deleteSrc){
        try {
            Bitmap bitmap  = decodeBitmapLowMem(srcPath);
            if (bitmap == null) {
                throw new IOException(String.format("can't decode %s ", srcPath));
            }
            saveWithSizeLimit(bitmap, desPath, maxSize);
            if(deleteSrc){
                File srcFile =  new File(srcPath);
                if(srcFile.exists()){
                    srcFile.delete();
                }
            }
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Decodes at full resolution in RGB_565, two bytes per pixel; the purgeable and
     * input-shareable flags are deprecated and ignored by newer platform releases.
     */
    public static Bitmap decodeBitmapLowMem(String imagePath) {
        Bitmap bt = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        bt = BitmapFactory.decodeFile(imagePath, opts);
        return bt;
    }

    /**
     * rectToCut is given in the coordinates of rectShowOnScreen, the image as displayed, and is
     * mapped to pixels of the decoded, rotated bitmap. The result is saved as JPEG at quality 100.
     */
    public static void cropImage(String srcImagePath, String desImagePath, Rect rectShowOnScreen, Rect rectToCut) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        float sampleSize = 1;
        // Ratio between the decoded image and the rectangle shown on screen
        float scale;
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(srcImagePath, options);
        ExifInfo exifInfo = readExifInfo(srcImagePath);
        if(exifInfo.degrees == 0 || exifInfo.degrees ==180) {
            // Sample size doubles until the decoded long and short sides fit within 1.5 times the
            // screen's sides. With a 1080x1920 screen the limits are 2880 and 1620, so a 4000x3000
            // image stops at 2, giving 2000x1500.
            while(options.outWidth / sampleSize > screenMaxSize * 1.5f || options.outHeight / sampleSize > screenMinSize * 1.5f){
                sampleSize *= 2;
            }
            // With that 2000 pixel width shown 1000 wide, scale is 2 and a cut of
            // (100,100,400,400) becomes (200,200,800,800).
            scale = (options.outWidth /sampleSize) / rectShowOnScreen.width();
        } else {
            while(options.outHeight / sampleSize > screenMaxSize * 1.5f || options.outWidth / sampleSize > screenMinSize * 1.5f){
                sampleSize *= 2;
            }
            // At 90 or 270 degrees the stored height becomes the displayed width, so it drives
            // both the sampling and the scale.
            scale = (options.outHeight /sampleSize) / rectShowOnScreen.width();
        }
        Rect trueRect = new Rect((int)(rectToCut.left * scale),
                (int)(rectToCut.top * scale), (int)(rectToCut.right * scale), (int)(rectToCut.bottom * scale));
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = (int)sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcImagePath, options);

        bitmap = rotateBitmap(bitmap, exifInfo.degrees, exifInfo.mirrored);

        // When the mapped rectangle runs past the bitmap, no crop is made and the whole rotated
        // image is saved.
        if (trueRect.left + trueRect.width() <= bitmap.getWidth()
                && trueRect.top + trueRect.height() <= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, trueRect.left, trueRect.top,
                    trueRect.width(), trueRect.height());
        }
        saveBitmap(bitmap, desImagePath, true, 100);
    }

    public interface ICallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * The Handler is created on the calling thread, which therefore needs a Looper, and both
     * callbacks run there. The save itself runs on the AsyncTask thread pool, and a null callback
     * is allowed.
     */
    public static void saveWithSizeLimitAsync(final Bitmap bm, final long maxSizeInKb, final File file, final ICallback callback) {
        final Handler handler = new Handler();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An existing file is deleted and a missing one created first; if either step
                    // returns false, onFailure is posted and nothing is written.
                    if (file.exists()) {
                        if (!file.delete()) {
                            notifyFailure(handler, callback);
                            return;
                        }
                    } else {
                        if (!file.createNewFile()) {
                            notifyFailure(handler, callback);
                            return;
                        }
                    }
                    saveWithSizeLimit(bm, file.getPath(), maxSizeInKb);
                    notifySuccess();
                } catch (IOException e) {
                    LogUtils.warn(TAG, e.getMessage());
                    notifyFailure(handler, callback);
                }
            }

            private void notifySuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }

            private void notifyFailure(Handler handler, final ICallback callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }
}
