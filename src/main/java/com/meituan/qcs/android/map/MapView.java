/*
 * A map view built on AbstractMapView, where each constructor passes its arguments unchanged to
 * the superclass constructor with the same parameters. The createMapView override supplies the
 * inner view, and it is the only place this class differs from TextureMapView.
 */
package com.meituan.qcs.android.map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

/**
 * 用于显示地图的View类.
 */
public class MapView extends AbstractMapView {

    public MapView(@NonNull Context context) {
        super(context);
    }

    public MapView(@NonNull Context context, int type) {
        super(context, type);
    }

    public MapView(@NonNull Context context, int type, Platform platform) {
        super(context, type, platform);
    }

    public MapView(@NonNull Context context, int type, Platform platform, String appId) {
        super(context, type, platform, appId);
    }

    public MapView(@NonNull Context context, int type, Platform platform, String appId, MeituanMapViewOptions options) {
        super(context, type, platform, appId, options);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns whatever pair the inherited adapter's createInnerMapView builds, an Android view
     * paired with its map interface, with no check or wrapping here.
     */
    @Override
    public Pair<? extends View, com.meituan.qcs.android.map.interfaces.MapView> createMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        return adapter.createInnerMapView(context, attrs, defStyleAttr);
    }
}
