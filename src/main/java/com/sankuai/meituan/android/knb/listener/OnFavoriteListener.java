/*
 * Callback to query, add and remove a favorite by numeric id.
 */
package com.sankuai.meituan.android.knb.listener;

public interface OnFavoriteListener {

    boolean isFavorite(long uuId);

    void addFavorite(long uuId);

    void removeFavorite(long uuId);
}
