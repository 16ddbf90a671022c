package com.squareup.picasso;

/**
 * A caller's listener of a load's failure and result; true means the caller has handled it.
 */
public interface RequestListener<T, R> {
    boolean onException(Exception e, T model, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, boolean isFromMemoryCache, boolean isFirstResource);
}
