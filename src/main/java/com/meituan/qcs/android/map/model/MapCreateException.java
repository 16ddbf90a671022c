package com.meituan.qcs.android.map.model;

/**
 * A map view could not make the engine adapter of its map type.
 */
public class MapCreateException extends RuntimeException {

    public MapCreateException(String message) {
        super(message);
    }

    public MapCreateException(Throwable cause) {
        super(cause);
    }
}
