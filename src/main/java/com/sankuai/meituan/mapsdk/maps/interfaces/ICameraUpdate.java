/*
 * Wraps one camera change and hands out the map engine's own update object.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

public interface ICameraUpdate {

    Object getNativeUpdate();
}
