package com.dianping.util;

/**
 * Stand-in for the native cipher library that the API protocol can use: it is not shipped, so
 * loaded stays false and callers use javax.crypto instead.
 */
public class NativeHelper {
    public static final boolean loaded = false;

    public static boolean ne(byte[] data, byte[] result, byte[] key, byte[] iv) {
        return false;
    }

    public static byte[] ndug(byte[] data, byte[] key, byte[] iv) {
        return null;
    }
}
