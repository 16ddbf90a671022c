package com.meituan.qcs.android.map.interfaces;

/**
 * A camera change of the map layer; the engine adapter turns it into its own.
 */
public interface CameraUpdate extends OriginalObj {
}
