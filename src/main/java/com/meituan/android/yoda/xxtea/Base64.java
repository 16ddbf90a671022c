package com.meituan.android.yoda.xxtea;

/**
 * Base64 text of bytes, as the verification protocol sends them.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return text == null ? null : java.util.Base64.getDecoder().decode(text);
    }
}
