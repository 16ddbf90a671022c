package com.squareup.picasso;

import android.view.View;

/**
 * Told of each load's failure (with the view when the target is one, and the request's tag) and
 * of its result.
 */
public interface MtPicassoRequestListener<T, R> {
    void onException(Exception e, T model, View view, String tag, boolean isFirstResource);

    void onResourceReady(R resource, T model, View view, boolean isFromMemoryCache, boolean isFirstResource);
}
