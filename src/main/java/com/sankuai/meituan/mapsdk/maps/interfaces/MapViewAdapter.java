/*
 * Factory contract that builds a map view in two variants, a plain map view and a texture map
 * view, each returned as a Pair of the Android View and the IMapView that drives it.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

public interface MapViewAdapter {

    Pair<? extends View, IMapView> createMapView(Context context, @Nullable AttributeSet attributeSet, int defStyle);

    Pair<? extends View, IMapView> createTextureMapView(Context context, @Nullable AttributeSet attributeSet, int defStyle);
}
