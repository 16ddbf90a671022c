/*
 * Receives warp progress and results, each keyed by image path or Mat id.
 */
package com.dianping.camscanner;

import android.graphics.Bitmap;

public interface OnPerspectiveListener {
    void onPerspectiveStart(String key);
    void onPerspectiveFinished();
    void onSuccess(String key, Bitmap bitmap);
    void onError(String key, String message);
}
