package com.meituan.qcs.android.map.interfaces;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

/**
 * An engine of the map layer: it makes the engine's map view, as a surface or a texture view, and the
 * map view that drives it.
 */
public interface MapViewAdapter {

    Pair<? extends View, MapView> createInnerMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr);

    Pair<? extends View, MapView> createInnerTextureMapView(Context context, @Nullable AttributeSet attrs,
                                                           int defStyleAttr);
}
