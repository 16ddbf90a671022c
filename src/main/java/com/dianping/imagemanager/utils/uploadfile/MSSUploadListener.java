package com.dianping.imagemanager.utils.uploadfile;

/**
 * Told on the main thread how an MSS upload goes: started, how many bytes are sent, and how it
 * ended.
 */
public interface MSSUploadListener {
    void onStart(MSSUploadTask task);

    void onProgress(MSSUploadTask task, long current, long total);

    void onSuccess(MSSUploadTask task, MSSUploadResult result);

    void onCancel(MSSUploadTask task);

    void onFailure(MSSUploadTask task, MSSUploadResult result);
}
