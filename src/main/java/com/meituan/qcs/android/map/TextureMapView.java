/*
 * A map view built on AbstractMapView with the same seven constructors as MapView, each forwarding
 * its arguments unchanged to the superclass. The only difference is the createMapView override,
 * which asks the adapter for a texture-backed inner view instead of the plain one.
 */
package com.meituan.qcs.android.map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

/**
 * 用于显示地图的TextureMapView类.
 */
public class TextureMapView extends AbstractMapView {

    public TextureMapView(@NonNull Context context) {
        super(context);
    }

    public TextureMapView(@NonNull Context context, int type) {
        super(context, type);
    }

    public TextureMapView(@NonNull Context context, int type, Platform platform) {
        super(context, type, platform);
    }

    public TextureMapView(@NonNull Context context, int type, Platform platform, String appId) {
        super(context, type, platform, appId);
    }

    public TextureMapView(@NonNull Context context, int type, Platform platform, String appId, MeituanMapViewOptions options) {
        super(context, type, platform, appId, options);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Delegates to the inherited adapter's createInnerTextureMapView and returns its pair of
     * Android view and map interface as it is.
     */
    @Override
    public Pair<? extends View, com.meituan.qcs.android.map.interfaces.MapView> createMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        return adapter.createInnerTextureMapView(context, attrs, defStyleAttr);
    }
}
