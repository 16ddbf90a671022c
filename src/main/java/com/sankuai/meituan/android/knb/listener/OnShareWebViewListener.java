/*
 * Callback with separate share methods for a URL and a Bitmap.
 */
package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;

public interface OnShareWebViewListener {

    void onShareUrl(String url);

    void onShareImage(Bitmap bitmap);
}
