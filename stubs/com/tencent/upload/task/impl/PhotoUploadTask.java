// Stand-in for Tencent's cloud upload SDK: a photo upload task (the file, its listener, and under
// the SDK's obfuscated setter names its key, h, and the upload signature, a).
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

public class PhotoUploadTask implements ITask {

    private final String filePath;
    private final IUploadTaskListener listener;
    private String fileId;
    private String signature;

    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public void h(String fileId) {
        this.fileId = fileId;
    }

    public void a(String signature) {
        this.signature = signature;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
