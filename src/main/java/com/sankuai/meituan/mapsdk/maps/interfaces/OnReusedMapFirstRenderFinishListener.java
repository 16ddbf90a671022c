package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * Told when a map view that reuses an engine has drawn its first frame.
 */
public interface OnReusedMapFirstRenderFinishListener {
    void onReusedMapFirstRenderFinish();
}
