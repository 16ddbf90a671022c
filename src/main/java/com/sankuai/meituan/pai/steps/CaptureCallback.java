package com.sankuai.meituan.pai.steps;

import android.graphics.Bitmap;

import com.amap.api.maps.model.LatLng;

/**
 * What a {@link CaptureController} tells its screen: a photo is ready, under the request code it
 * was asked with, as a preview bitmap, the file's path and where it was taken (null when the file
 * holds no location).
 */
public interface CaptureCallback {

    void onPhotoCaptured(int requestCode, Bitmap bitmap, String path, LatLng location);
}
