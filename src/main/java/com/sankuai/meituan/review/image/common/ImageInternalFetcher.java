package com.sankuai.meituan.review.image.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads a picker's pictures into their cells: cropped to a square of the given size, with the
 * loading image shown until the picture arrives (and kept when it can't be read).
 */
public class ImageInternalFetcher {

    private final Context context;
    private final int imageSize;
    private int loadingImage;

    public ImageInternalFetcher(Context context, int imageSize) {
        this.context = context.getApplicationContext();
        this.imageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        this.loadingImage = resId;
    }

    public void loadImage(Uri uri, ImageView imageView) {
        loadImage(uri, imageView, loadingImage, DecodeFormat.DEFAULT, null);
    }

    void loadImage(Uri uri, ImageView imageView, int loadingRes, DecodeFormat format,
                   RequestListener<Uri, Bitmap> listener) {
        BitmapRequestBuilder<Uri, Bitmap> request = Glide.with(context).load(uri).asBitmap().centerCrop();
        if (imageSize > 0) {
            request.override(imageSize, imageSize);
        }
        if (loadingRes != 0) {
            request.placeholder(loadingRes).error(loadingRes);
        }
        request.format(format).listener(listener).into(imageView);
    }
}
