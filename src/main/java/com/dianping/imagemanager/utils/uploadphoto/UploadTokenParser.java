/*
 * Supplies an UploadToken through its single parse method.
 */
package com.dianping.imagemanager.utils.uploadphoto;

/**
 * 返回一个UploadToken对象
 */

public interface UploadTokenParser {
    public UploadToken parse();
}
