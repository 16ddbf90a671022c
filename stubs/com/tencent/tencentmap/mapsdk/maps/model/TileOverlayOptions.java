/*
 * Stand-in for the Tencent map SDK (TileOverlayOptions): the options of a tile overlay; it keeps its provider.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class TileOverlayOptions {

    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
