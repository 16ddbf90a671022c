package com.sankuai.meituan.android.knb.image;

/**
 * The "data" member of the image upload service's answer, read by
 * ImageUploadServiceDataDeserializer; nothing reads its members.
 */
public class ImageUploadServiceData {
}
