/*
 * Fans a single Glide request callback out to an internal listener, an optional caller-supplied
 * Glide listener, the shared Picasso request monitor and an optional Picasso-style listener,
 * adapting the arguments to each one's signature.
 */
package com.squareup.picasso;

import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;

/**
 * Each Glide callback is passed to up to four listeners in a fixed order: mtListener,
 * glideListener, Picasso.requestMonitor, then picassoListener. Only picassoListener's result is
 * returned; without it the result is false.
 */
class InternalRequestListener<T, R> implements com.bumptech.glide.request.RequestListener<T, R> {

    /**
     * Receives the target's View instead of the target, null when the target is not a ViewTarget;
     * it gets the tag on failure but not on success.
     */
    private MtPicassoRequestListener<T, R> mtListener;
    /**
     * Its return value is ignored, so it cannot stop Glide from updating the target.
     */
    private com.bumptech.glide.request.RequestListener<T, R> glideListener;
    /**
     * Set after construction; callbacks that arrive before setPicassoListener return false.
     */
    private RequestListener<T, R> picassoListener;
    private String tag;

    InternalRequestListener(MtPicassoRequestListener<T, R> mtListener, String tag, com.bumptech.glide.request.RequestListener<T, R> glideListener) {
        this.mtListener = mtListener;
        this.tag = tag;
        this.glideListener = glideListener;
    }

    void setPicassoListener(RequestListener<T, R> picassoListener) {
        this.picassoListener = picassoListener;
    }

    @Override
    public boolean onException(Exception e, T model, com.bumptech.glide.request.target.Target<R> target, boolean isFirstResource) {
        if (mtListener != null) {
            View view = null;
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            mtListener.onException(e, model, view, tag, isFirstResource);
        }
        if (glideListener != null) {
            glideListener.onException(e, model, target, isFirstResource);
        }

        // Picasso.requestMonitor is called on every failure, without a null check.
        Picasso.requestMonitor.onException(e ,model, target, isFirstResource);

        // Returning true tells Glide the failure was handled, so it does not set the error
        // drawable on the target.
        if (picassoListener != null) {
            return picassoListener.onException(e, model, isFirstResource);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, com.bumptech.glide.request.target.Target<R> target, boolean isFromMemoryCache, boolean isFirstResource) {
        if (mtListener != null) {
            View view = null;
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            mtListener.onResourceReady(resource, model, view, isFromMemoryCache, isFirstResource);
        }
        if (glideListener != null) {
            glideListener.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
        }
        // The monitor runs before picassoListener, so it sees every success even when
        // picassoListener later returns true.
        Picasso.requestMonitor.onResourceReady(resource ,model, target, isFromMemoryCache, isFirstResource);
        if (picassoListener != null) {
            // Returning true tells Glide the resource was handled, so the target's own
            // onResourceReady is not called.
            return picassoListener.onResourceReady(resource, model, isFromMemoryCache, isFirstResource);
        }
        return false;
    }
}
