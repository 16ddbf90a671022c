/*
 * Makes the fetcher's package-private loading method available to callers outside its package.
 */
package com.sankuai.meituan.review.image.common;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads a picture at the colour quality asked for (see ReviewImageUtils.getQualityOption).
 */
public class ImageQualityUtil {

    /**
     * quality goes to Glide as the decode format, and a loadingRes of 0 shows no placeholder or
     * error image.
     */
    public static void loadImage(ImageInternalFetcher fetcher, Uri uri, ImageView imageView, int loadingRes,
                                 DecodeFormat quality, RequestListener<Uri, Bitmap> listener) {
        fetcher.loadImage(uri, imageView, loadingRes, quality, listener);
    }
}
