/*
 * Holds the result of one upload. isUploaded is true only once a service has set photoKey, and
 * processPhoto fills the local path, the scaled and original sizes, the location and the camera
 * flag.
 */
package com.dianping.imagemanager.utils.uploadphoto;

/**
 * 上传照片返回类，这里并非传统意义的跟文件配套的Info，而是返回值的封装类
 */
public class UploadPhotoInfo {
    /**
     * 文件id
     */
    public String fileId = null;
    /**
     * 上传到服务端后的信息
     */
    public String photoKey = null;
    /**
     * 照片的宽高信息
     */
    public int width = 0;
    public int height = 0;

    public int origWidth, origHeight;
    public String longitude, latitude;
    public boolean fromCamera = false;

    /**
     * 照片的本地路径
     */
    public String localPath = null;

    /**
     * 原始图片文件大小
     */
    public long fileSize = 0;

    public boolean isUploaded() {
        return photoKey != null;
    }

    public String extension = "jpg";

    public UploadPhotoInfo() {
    }

    public UploadPhotoInfo(String path) {
        this.localPath = path;
    }
}
