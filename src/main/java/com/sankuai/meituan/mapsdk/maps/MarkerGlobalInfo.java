package com.sankuai.meituan.mapsdk.maps;

/**
 * Information shared by all the markers of one engine, bound to that engine's marker type T.
 */
public class MarkerGlobalInfo<T> {
}
