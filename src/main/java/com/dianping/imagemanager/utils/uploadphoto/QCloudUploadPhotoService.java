/*
 * Uploads photos to Tencent Cloud through one shared UploadManager, turning its asynchronous
 * listener calls into the blocking doUpload that UploadTask.upload expects. getInstance lazily
 * builds the single service, whose constructor creates the manager, and each uploadPhoto call
 * makes a new QCloudUploadTask. ensureSignature keeps one static signature and fetches a new one
 * through the environment's API service when none is held or when SignUtils.a returns non-zero for
 * it. doUpload hashes the file with MD5, passes that hash and the signature to a PhotoUploadTask,
 * submits it, then waits on uploadLock until a result override sets this task's done flag. The
 * error code duplicateFieldIdCode counts as success, with the MD5 as the photo key.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.MD5Utils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.util.Log;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.tencent.upload.utils.SignUtils;

import java.io.File;
import java.io.IOException;

/**
 * 腾讯云上传服务
 */
class QCloudUploadPhotoService extends UploadPhotoService {
    private static final String logTag2 = "QCloudUploadService";

    /**
     * Error code that the (int, String) listener override handles as success, using the local MD5
     * as the photo key.
     */
    private static final int duplicateFieldIdCode = -1886;
    private static final String appId = "YOUR_QCLOUD_APP_ID";

    /**
     * Shared by every task; null until ensureSignature's first successful fetch, and replaced only
     * by a later successful fetch.
     */
    static String signature = null;
    /**
     * Created once by the constructor; every task is submitted to this one manager.
     */
    static UploadManager uploadManager = null;
    /**
     * Monitor that doUpload waits on until a success or failure callback calls notifyAll; one static
     * lock serves all tasks.
     */
    static Object uploadLock = new Object();

    /**
     * Holder class: the JVM initializes instance on the first getInstance call, so the singleton
     * is built lazily and at most once without explicit locking.
     */
    private static class TUploadServiceInner {
        public static QCloudUploadPhotoService instance = new QCloudUploadPhotoService();
    }

    public static QCloudUploadPhotoService getInstance() {
        return TUploadServiceInner.instance;
    }

    /**
     * IMUploadEnvironment's context must already be set before the first getInstance, because the
     * manager is built from it.
     */
    private QCloudUploadPhotoService() {
        if (null == uploadManager) {
            uploadManager = new UploadManager(IMUploadEnvironment.getInstance()
                    .context, appId, Const.FileType.Photo, null);
            uploadManager.a(Const.ServerEnv.NORMAL);
        }
    }

    @Override
    public UploadPhotoInfo uploadPhoto(String path, String channelName, UploadPhotoListener listener) {
        return new QCloudUploadTask(path, channelName, listener).upload();
    }

    /**
     * One upload attempt; UploadTask.upload calls ensureSignature first and doUpload only if that
     * returns true.
     */
    private static class QCloudUploadTask extends UploadTask {

        public QCloudUploadTask(String path, String channelName, UploadPhotoListener listener) {
            super(path, channelName, listener);
        }

        @Override
        protected void doUpload(final String processedPath, final UploadPhotoInfo uploadInfo) {
            String photokey = null;
            try {
                photokey = MD5Utils.getFileMD5(new File(processedPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CodeLogUtils.logInfo(QCloudUploadPhotoService.class, "uploadPhotoDebug",
                    "get md5 of photo " + processedPath + " " + photokey);
            final long startTime = System.currentTimeMillis();
            // Copied into a final local so the anonymous listener can capture it; an IOException
            // above leaves it null.
            final String photoKey = photokey;
            // Single-element array so the anonymous listener can flip the flag, since it cannot
            // reassign a captured local. It is written and read only while holding uploadLock.
            final boolean[] done = new boolean[1];

            PhotoUploadTask task = new PhotoUploadTask(processedPath, new IUploadTaskListener() {
                @Override
                public void a(long current, long total) {
                    if (null != listener) {
                        listener.onUploadProgress(current, total);
                    }
                }

                @Override
                public void a(ITask.TaskState state) {
                    // Only logs the state name and thread; nothing reaches the listener.
                    Log.debug(logTag2, "onUploadStateChange state=" + state.name() + Thread.currentThread().getName());
                    if (null != listener) {
                    }
                }

                @Override
                public void a(FileInfo fileInfo) {
                    // Stores fileInfo.c in uploadInfo before waking doUpload, so the info that
                    // upload returns is already filled when the wait ends.
                    CodeLogUtils.logInfo(QCloudUploadPhotoService.class, "uploadPhotoDebug",
                            "onUploadSucceed fileInfo=" + fileInfo.b + " " + fileInfo.a
                                    + Thread.currentThread().getName());
                    uploadInfo.photoKey = fileInfo.c;
                    if (null != listener) {
                        listener.onUploadSucceed(fileInfo.c);
                    }
                    File uploadFile = new File(processedPath);
                    // Reports 200, the processed file's byte length (0 if it is gone), the
                    // milliseconds elapsed since startTime, and the channel.
                    MonitorUtils.report("uploadphotobyqcloud", 200,
                            (int) ((uploadFile.exists() && uploadFile.isFile()) ? uploadFile.length() : 0), 0,
                            (int) (System.currentTimeMillis() -
                                    startTime), channelName);
                    // done is set under the lock before notifyAll, so doUpload cannot miss the
                    // signal even if this runs before it starts waiting.
                    synchronized (uploadLock) {
                        done[0] = true;
                        uploadLock.notifyAll();
                    }
                }

                @Override
                public void a(int errorCode, String msg) {
                    // On duplicateFieldIdCode, photoKey (the local MD5) becomes the result instead
                    // of a key from the server.
                    if (errorCode == duplicateFieldIdCode) {
                        CodeLogUtils.logInfo(QCloudUploadPhotoService.class, "uploadPhotoDebug",
                                "UploadSucceed DUPULICATE_FIELD_ID " + Thread.currentThread().getName());
                        //uploadSucceed
                        uploadInfo.photoKey = photoKey;
                        if (null != listener) {
                            listener.onUploadSucceed(photoKey);
                        }
                    } else {
                        if (null != listener) {
                            CodeLogUtils.logError(QCloudUploadPhotoService.class, "uploadPhotoError",
                                    "onUploadFailed errorCode=" + errorCode + " errorMsg=" + msg
                                            + Thread.currentThread().getName());
                            listener.onUploadFailed(errorCode, msg);
                        }
                    }
                    // Reports the raw error code, including duplicateFieldIdCode, with a size of 0
                    // and the elapsed time.
                    MonitorUtils.report("uploadphotobyqcloud", errorCode, 0, 0, (int) (System
                            .currentTimeMillis() - startTime), channelName);

                    synchronized (uploadLock) {
                        done[0] = true;
                        uploadLock.notifyAll();
                    }
                }
            });

            task.h(photokey);
            task.a(signature);

            // The task is submitted before the wait below, so the overrides can run while this
            // thread blocks.
            uploadManager.a(task);
            CodeLogUtils.logInfo(QCloudUploadPhotoService.class, "uploadPhotoDebug",
                    "fire a upload task filePath=" + processedPath + " photoKey=" + photokey);
            // uploadLock is shared by all tasks, so notifyAll wakes every waiter. The while loop
            // makes each waiter recheck its own done flag and wait again if its task has not
            // finished. An interrupt ends the wait early and restores the interrupt status, and
            // upload then returns whatever info holds.
            synchronized (uploadLock) {
                try {
                    while (!done[0]) {
                        uploadLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        protected boolean ensureSignature() {
            // A fetch happens only when no signature is held or SignUtils.a returns non-zero for
            // it; otherwise the cached one is reused without a request.
            if (null == signature || SignUtils.a(appId, signature) != 0) {
                if (null != signature) {
                    CodeLogUtils.logInfo(QCloudUploadPhotoService.class, "uploadPhotoDebug", "sign is expired, fetch a new one");
                }

                // Without an API service nothing can be fetched, and the false result makes upload
                // report signatureErrorCode.
                if (null == IMUploadEnvironment.getInstance().getApiService()) {
                    CodeLogUtils.logError(QCloudUploadPhotoService.class, "uploadPhotoError", "IMUploadEnvironment.getInstance()" +
                            ".mapiService is null, call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.");
                    return false;
                }

                MApiRequest uploadInfoRequest = BaseMApiRequest.get(
                        "https://api.example/photo/getphotosignature.bin",
                        CacheType.DISABLED);
                // execSync blocks the caller, which is one reason upload refuses to run on the
                // main thread.
                MApiResponse response = IMUploadEnvironment.getInstance().getApiService().execSync(uploadInfoRequest);
                // A response with both extra and message set is handled as an error and leaves
                // signature unchanged; otherwise the Signature string of the DPObject data
                // replaces it.
                if (null != response.getExtra() && null != response.getMsg()) {
                    CodeLogUtils.logError(QCloudUploadPhotoService.class, "uploadPhotoError",
                            " can't get sign " + response.getMsg());
                } else {
                    signature = ((DPObject) response.getData()).getString("Signature");
                    CodeLogUtils.logInfo(QCloudUploadPhotoService.class, "uploadPhotoDebug", "get a sign");
                }
            }

            // Reports whether any signature is now held; a failed fetch keeps the previous value.
            return signature != null;
        }
    }
}
