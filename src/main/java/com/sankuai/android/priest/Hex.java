/*
 * Converts bytes to lower-case hex, two characters per byte with the high nibble first, and parses
 * such text back.
 */
package com.sankuai.android.priest;

/**
 * Lower-case hexadecimal text for bytes, and back.
 */
public class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hex() {
    }

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that shifting a negative byte brings in: 0xAB is -85,
            // -85 >> 4 is -6, and -6 & 0x0f is 10, which gives 'a'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper- and lower-case digits and returns -1 for any other
            // character, which the check below turns into an exception.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hexadecimal: " + hex);
            }
            // The cast keeps the low eight bits, so "ff" gives 255, stored as -1.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
