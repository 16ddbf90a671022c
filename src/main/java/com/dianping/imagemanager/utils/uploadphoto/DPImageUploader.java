/*
 * Hands out the singleton upload service for a numeric channel, but only after checking that the
 * shared upload environment has been initialized. Callers get null if the environment is not ready
 * or if the cloud service fails to load, so they must check the result.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;

public class DPImageUploader {
    public static final int MT_CHANNEL = 0;
    public static final int QCLOUD_CHANNEL = 1;
    private static final String TAG = "DPImageUploader";

    public static UploadPhotoService getUploadService(int channel) {
        UploadPhotoService uploadService = null;
        if (!IMUploadEnvironment.getInstance().initialized) {
            CodeLogUtils.logError(DPImageUploader.class,
                    "uploadPhotoError",
                    "Upload environment is not inited yet. " +
                    "Please init upload environment with ImageManagerInitHelper or IMUploaderEnvironment.ensureInit(context) first.");
            return uploadService;
        }
        switch (channel) {
            case QCLOUD_CHANNEL:
                try {
                    uploadService = QCloudUploadPhotoService.getInstance();
                } catch (Throwable e) {
                    CodeLogUtils.logError(DPImageUploader.class, "uploadPhotoError", "Init QCloudUploadPhotoService error");
                }
                break;
            case MT_CHANNEL:
            // Any channel value other than QCLOUD_CHANNEL, for example 5, falls through to the MT
            // service.
            default:
                uploadService = MTUploadPhotoService.getInstance();
                break;
        }
        return uploadService;
    }
}
