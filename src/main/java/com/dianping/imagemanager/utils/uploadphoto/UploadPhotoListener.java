/*
 * Receives progress counts, success with the server photo key, or failure with an error code and
 * message.
 */
package com.dianping.imagemanager.utils.uploadphoto;

/**
 * 上传照片事件监听器
 */
public interface UploadPhotoListener {
    void onUploadSucceed(String photoKey);

    void onUploadFailed(int errorCode, String errorMsg);

    void onUploadProgress(long currentSendSize, long totalSize);
}
