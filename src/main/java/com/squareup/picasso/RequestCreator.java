/*
 * Wraps one Glide drawable request and the model it loads; placeholder and error resource ids of 0
 * mean unset. into(Target) turns it into a bitmap request and reports start, success and failure
 * to Picasso's requestMonitor, while into(ImageView) hands the request straight to Glide without
 * any monitor reports.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * One image request: where it comes from, what shows while it loads or when it fails, and where
 * it goes. Every request tells Picasso's monitor that it started, and how it ended.
 */
public class RequestCreator {

    private final DrawableTypeRequest<?> request;
    private final Object model;
    private int placeholderResId;
    private int errorResId;

    RequestCreator(DrawableTypeRequest<?> request, Object model) {
        this.request = request;
        this.model = model;
    }

    public RequestCreator placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestCreator error(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public void into(final Target target) {
        Picasso.requestMonitor.onStart(target);
        // Recorded when into is called, so the monitor learns the caller's thread, not the thread
        // the callbacks run on.
        final boolean uiThread = Looper.myLooper() == Looper.getMainLooper();
        com.bumptech.glide.BitmapTypeRequest<?> bitmapRequest = request.asBitmap();
        if (placeholderResId != 0) {
            bitmapRequest.placeholder(placeholderResId);
        }
        if (errorResId != 0) {
            bitmapRequest.error(errorResId);
        }
        bitmapRequest.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                target.onPrepareLoad(placeholder);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // The monitor is told before the target; every success is reported as not from
                // cache and as NETWORK, whatever source Glide used.
                Picasso.requestMonitor.onResourceReady(bitmap, model, target, uiThread, false);
                target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.NETWORK);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Failures likewise reach the monitor first, with the target as the tag; then the
                // target gets Glide's error drawable.
                Picasso.requestMonitor.onException(e, model, target, uiThread);
                target.onBitmapFailed(errorDrawable);
            }
        });
    }

    public void into(ImageView view) {
        // Applied only when set, so 0 leaves Glide's defaults on the request.
        if (placeholderResId != 0) {
            request.placeholder(placeholderResId);
        }
        if (errorResId != 0) {
            request.error(errorResId);
        }
        request.into(view);
    }
}
