package com.meituan.android.common.dfingerprint.collection.models;

/**
 * One photo of the device's photo list, as PhotoInfoWithNumber carries it.
 */
public class PhotoInfo {
}
