/*
 * Stand-in for the Tencent map SDK (TileProvider): what gives a tile overlay its tiles.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public interface TileProvider {
}
