package com.sankuai.meituan.pai.util;

/**
 * Base64 text of bytes, as ImageUtils and ImageNewUtils store and compare it: one line, no breaks.
 */
public final class Base64 {

    /** The option callers pass: the text is one line (it always is here). */
    public static final int DONT_BREAK_LINES = 8;

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return encodeBytes(source, DONT_BREAK_LINES);
    }

    public static String encodeBytes(byte[] source, int options) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
