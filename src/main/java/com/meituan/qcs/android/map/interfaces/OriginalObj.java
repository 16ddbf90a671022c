package com.meituan.qcs.android.map.interfaces;

/**
 * Something that the map layer wraps around an engine's object; getOriginalObj gives that object.
 */
public interface OriginalObj {

    <T> T getOriginalObj();
}
