/*
 * Turns a local photo path into an upload result. A concrete service's uploadPhoto builds an
 * UploadTask, whose upload runs on a worker thread. It checks the environment, the subclass's
 * signature and the path. It then hands either the original GIF or a file produced by processPhoto
 * to the subclass's doUpload, and deletes that produced file afterwards. processPhoto decodes a
 * scaled bitmap, writes it as a JPEG, and copies details of the source into the UploadPhotoInfo
 * and, as JSON, into the new file's EXIF user comment. Every early failure yields an
 * UploadPhotoInfo without a photo key.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.BitmapUtils;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.util.ExifModifier;
import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传服务，屏蔽上层使用的细节
 */
public abstract class UploadPhotoService {
    private static final String logTag = "UploadPhotoService";
    /**
     * Passed to onUploadFailed when ensureSignature returns false; the other failures in upload
     * only log and never call the listener.
     */
    protected static final int signatureErrorCode = -6000;
    /**
     * Static and shared by every thread running processPhoto; SimpleDateFormat keeps mutable
     * state, so each use is wrapped in synchronized on this object.
     */
    private static final DateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    public UploadPhotoService() {
    }

    /**
     * 上传一张新图片，根据path，返回文件信息Info
     *
     * @param filePath 文件路径
     * @param listener 上传结果监听
     * @return 返回信息文件信息Info，isUploaded()为true时表示上传成功
     */
    public abstract UploadPhotoInfo uploadPhoto(String filePath, String channelName, UploadPhotoListener listener);

    public UploadPhotoInfo uploadPhotoWithKey(String filePath, String photoKey, String channelName,
            UploadPhotoListener listener) {
        return uploadPhoto(filePath, channelName, listener);
    }

    /**
     * One upload attempt. It holds the path, listener, normalized channel and size limits; upload
     * drives the steps, and subclasses supply ensureSignature and doUpload.
     */
    protected abstract static class UploadTask {
        protected int maxWidth, maxHeight;
        protected String filePath;
        protected UploadPhotoListener listener;
        protected String channelName;

        /**
         * maxWidth and maxHeight start from the environment's limits at construction time.
         */
        public UploadTask(String path, String channelName, UploadPhotoListener listener) {
            this.filePath = path;
            this.listener = listener;
            this.channelName = normalizeChannel(channelName);
            this.maxWidth = IMUploadEnvironment.getInstance().maxWidth;
            this.maxHeight = IMUploadEnvironment.getInstance().maxHeight;
        }

        /**
         * A null or empty channel becomes "unknown", and a channel starting with "http" is kept as
         * is. Anything else gets the "com.native." prefix, so "shop" becomes "com.native.shop".
         */
        private String normalizeChannel(String channel) {
            if (TextUtils.isEmpty(channel)) {
                channel = "unknown";
            } else if (!channel.startsWith("http")) {
                channel = "com.native." + channel;
            }
            return channel;
        }

        /**
         * Overrides the limits for this task only; it must be called before upload, which passes
         * them to processPhoto.
         */
        public void setMaxSize(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        /**
         * Runs every step, including doUpload, synchronously on the caller, so it throws on the
         * main thread. The checks run in order: initialized environment, valid signature, existing
         * path. The first failure returns an UploadPhotoInfo with a null photoKey, so isUploaded()
         * is false. On success the returned info is the one doUpload filled.
         */
        public UploadPhotoInfo upload() {
            checkNotOnMainThread();
            UploadPhotoInfo info = null;

            if (!IMUploadEnvironment.getInstance().initialized) {
                CodeLogUtils.logError(UploadPhotoService.class, "uploadPhotoError",
                        "Upload environment is not inited yet. Please init upload environment" +
                                " with ImageManagerInitHelper or IMUploaderEnvironment.ensureInit(context) first.");
                info = new UploadPhotoInfo();
            } else if (!ensureSignature()) {
                if (null != listener) {
                    listener.onUploadFailed(signatureErrorCode, "Upload failed: Can't get a valid signature");
                }
                CodeLogUtils.logError(UploadPhotoService.class, "uploadPhotoError",
                        "Upload failed: Can't get a valid signature");
                info = new UploadPhotoInfo();
            } else if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                CodeLogUtils.logError(UploadPhotoService.class, "uploadPhotoError",
                        "Upload error. illegal path = " + filePath);
                info = new UploadPhotoInfo();
            } else {
                info = new UploadPhotoInfo(filePath);
                String processedPath;
                // A path ending in lower-case ".gif" skips processPhoto, so the original file is
                // uploaded with no scaling or JPEG re-encoding.
                if (filePath.endsWith(".gif")) {
                    //上传GIF时不压缩图片大小
                    processedPath = filePath;
                } else {
                    processedPath = processPhoto(info, maxWidth, maxHeight);
                }
                // A null or vanished processed path is reported as a preprocessing error and
                // yields an empty info, without calling the listener.
                if (!TextUtils.isEmpty(processedPath) && new File(processedPath).exists()) {
                    CodeLogUtils.logInfo(UploadPhotoService.class, "uploadPhotoDebug",
                            "start upload a photo " + filePath + " use channel " +
                                    this.getClass().getSimpleName() + " " + Thread.currentThread().getName());
                    doUpload(processedPath, info);

                    // Only the temporary JPEG is deleted; for a GIF, processedPath is the caller's
                    // own file. Deletion follows doUpload's return, which in the QCloud subclass
                    // waits for a result.
                    if (!filePath.endsWith(".gif")) {
                        new File(processedPath).delete();
                    }

                    if (null != info) {
                        CodeLogUtils.logInfo(UploadPhotoService.class, "uploadPhotoDebug",
                                "finish uploading a photo " + filePath + " use " +
                                        getClass().getSimpleName() + " photokey=" + info.photoKey + " " + Thread
                                        .currentThread()
                                        .getName());
                    }
                } else {
                    CodeLogUtils.logError(UploadPhotoService.class, "uploadPhotoError", "Upload error. preProcess fail");
                    info = new UploadPhotoInfo();
                }
            }

            return info;
        }

        /**
         * Returns whether a usable signature is available; false makes upload report
         * signatureErrorCode.
         */
        protected abstract boolean ensureSignature();

        /**
         * Must set info.photoKey on success before returning, because upload returns info right
         * after this call and then deletes the processed file.
         */
        protected abstract void doUpload(String processedPath, UploadPhotoInfo info);
    }

    /**
     * Writes a scaled JPEG into uploadDir, named by the current milliseconds plus a random suffix,
     * and returns its path. Returns null when decoding or writing fails. Also fills info with sizes, location and the
     * camera flag.
     */
    static String processPhoto(UploadPhotoInfo info, int maxWidth, int maxHeight) {
        // localPath is the original path set by upload; it is read again below for the EXIF data,
        // the size and the bounds.
        String tempPath = info.localPath;
        //获取图片旋转角度
        int rotateDegree = BitmapUtils.getRotateDegree(tempPath);
        CodeLogUtils.logInfo(UploadPhotoService.class, "uploadPhotoDebug",
                "start to process a photo  path=" + tempPath + " length=" + new File(tempPath).length());
        //首先将图片缩放好
        Bitmap bitmap = BitmapUtils.decodeScaledBitmap(tempPath, maxWidth, maxHeight, rotateDegree);
        // Returns before any output file is created, so nothing needs removing.
        if (bitmap == null) {
            CodeLogUtils.logError(UploadPhotoService.class, "uploadPhotoError", "fail to create bitmap from path");
            return null;
        }

        // These describe the bitmap as written, not the source file; the source's own size goes to
        // origWidth and origHeight below.
        info.width = bitmap.getWidth();
        info.height = bitmap.getHeight();

        // The random UUID after the timestamp keeps the names of tasks started in the same
        // millisecond apart.
        File file = new File(IMUploadEnvironment.getInstance().uploadDir,
                System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + ".jpg");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // JPEG at quality 85. A write failure is printed and null is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written output so a failed write leaves no stray file in
            // uploadDir.
            file.delete();
            return null;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //存储exif信息
        if (!TextUtils.isEmpty(tempPath)) {
            // Computed once for the source; it decides whether EXIF is read from the source below
            // and whether ExifModifier is given the source path.
            boolean isJpeg = ImageTypeHelper.getImageType(tempPath) == ImageTypeHelper.ImageType.JPEG;
            //保存原始数据信息
            JSONObject json = new JSONObject();
            // An IOException or JSONException stops filling json and info partway, but the output
            // file is still tagged with whatever json holds and is returned.
            try {
                File orgFile = new File(tempPath);

                //原始照片最后修改时间
                String orgFileModifiedDate;
                synchronized (exifDateFormat) {
                    orgFileModifiedDate = exifDateFormat.format(new Date(orgFile.lastModified()));
                }
                json.put("orgFileModifiedDate", orgFileModifiedDate);

                //照片路径
                json.put("path", orgFile.getAbsolutePath());

                //原始图片大小
                json.put("picSize", orgFile.length());

                // The original file's length, not the processed JPEG's.
                info.fileSize = orgFile.length();

                int orgWidth = 0, orgHeight = 0;
                String userComment = null, software = null;
                if (isJpeg) {
                    //原始照片宽度和高度
                    ExifInterface exifInterface = new ExifInterface(tempPath);
                    // A missing tag yields -1, which the bounds fallback below catches through its
                    // <= 0 check.
                    orgWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
                    orgHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);

                    // TAG_USER_COMMENT is read only on Android N and later; on older releases
                    // userComment stays null and no orgUserComment key is written.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        userComment = exifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);
                    } else {
                        userComment = null;
                    }
                    software = exifInterface.getAttribute(ExifInterface.TAG_SOFTWARE);

                    // getLatLong fills index 0 with the latitude and index 1 with the longitude.
                    float[] latLong = new float[2];
                    boolean hasLatLong = exifInterface.getLatLong(latLong);
                    if (hasLatLong) {
                        info.latitude = String.valueOf(latLong[0]);
                        info.longitude = String.valueOf(latLong[1]);
                    }
                }

                if (!TextUtils.isEmpty(userComment)) {
                    json.put("orgUserComment", userComment);
                }

                // inJustDecodeBounds reads only the dimensions and MIME type without allocating
                // pixels. outMimeType also gives the extension below, so this decode runs even
                // when EXIF supplied sizes.
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tempPath, options);
                // Fallback for a source without EXIF sizes, or one that is not a JPEG. For any
                // rotation other than 0 or 180, the decoded bounds are swapped: a 4000x3000 file
                // with rotateDegree 90 gives orgWidth 3000 and orgHeight 4000.
                if (orgWidth <= 0 || orgHeight <= 0) {
                    if (rotateDegree == 0 || rotateDegree == 180) {
                        orgWidth = options.outWidth;
                        orgHeight = options.outHeight;
                    } else {
                        orgWidth = options.outHeight;
                        orgHeight = options.outWidth;
                    }
                }

                json.put("orgWidth", orgWidth);
                json.put("orgHeight", orgHeight);
                info.origWidth = orgWidth;
                info.origHeight = orgHeight;

                //图片格式扩展名
                String typeExtName = MimeTypeMap.getSingleton().getExtensionFromMimeType(options.outMimeType);
                json.put("orgFileTypeExtension", typeExtName);

                //是来自图片库还是从相机得到
                boolean isFromCamera = false;
                // True only when the source's EXIF Software tag equals this app's package name.
                // software is read only for JPEG sources, so any other source counts as not from
                // the camera.
                ApplicationInfo applicationInfo = IMUploadEnvironment.getInstance().context.getApplicationInfo();
                if (applicationInfo != null && !TextUtils.isEmpty(software)
                        && software.equals(applicationInfo.packageName)) {
                    isFromCamera = true;
                }
                json.put("isFromCamera", isFromCamera ? 1 : 0);
                info.fromCamera = isFromCamera;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //修改exif信息
            try {
                // ExifModifier gets the source path only for JPEG sources. The chained setters
                // write the bitmap's size, an empty DATETIME, normal orientation and the JSON as
                // the user comment before save. Any exception is only printed, and the JPEG path
                // is still returned.
                ExifModifier exifModifier = new ExifModifier(file.getAbsolutePath());
                if (isJpeg) {
                    exifModifier.setSourcePath(tempPath);
                }
                exifModifier
                        .setImageWidth(bitmap.getWidth())
                        .setImageLength(bitmap.getHeight())
                        .setAttribute(ExifInterface.TAG_DATETIME, "")
                        .setOrientation(ExifInterface.ORIENTATION_NORMAL)
                        .setAttribute(ExifInterface.TAG_USER_COMMENT, json.toString())
                        .save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CodeLogUtils.logInfo(UploadPhotoService.class, "uploadPhotoDebug",
                "finish processing a photo  path=" + file.getPath() + " length=" + file.length());
        return file.toString();
    }

    /**
     * Compares the current thread with the main Looper's thread and throws RuntimeException on a
     * match. upload calls it first because the signature request and the wait for the result both
     * block the caller.
     */
    static void checkNotOnMainThread() {
        Thread thread = Thread.currentThread();
        if (Looper.getMainLooper().getThread() == thread) {
            throw new RuntimeException("you can't execute this method in UI Thread");
        }
    }
}
