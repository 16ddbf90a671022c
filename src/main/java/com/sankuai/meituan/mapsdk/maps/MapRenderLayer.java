package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.sankuai.meituan.mapsdk.maps.model.Platform;

/**
 * A map view that draws into a surface its host hands it (a page's same-layer surface) rather than a
 * view of its own; it is told each new surface and size.
 */
public class MapRenderLayer extends AbstractMapView {
    private Surface surface;

    public MapRenderLayer(@NonNull Context context, int renderType, Platform platform, String defaultPoi,
                          String defaultMid) {
        super(context, renderType, platform, defaultPoi, defaultMid);
    }

    public void onSurfaceChanged(Surface surface, int width, int height) {
        this.surface = surface;
        onSizeChanged(width, height, getWidth(), getHeight());
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public Surface getSurface() {
        return surface;
    }
}
