/*
 * Turns text into encrypted Base64 in four steps. The bytes become little-endian words with the
 * length appended, and the key is cut or zero-padded to 16 bytes and read as four words. The words
 * are then encrypted in place over several cycles, and the result is turned back into bytes and
 * Base64.
 */
package com.meituan.android.yoda.xxtea;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA block encryption (the corrected Block TEA of Wheeler and Needham), as the verification
 * protocol wraps behaviour data: UTF-8 text, a key of up to 16 UTF-8 bytes, Base64 output.
 */
public final class XXTEA {
    private static final int DELTA = 0x9E3779B9;

    private XXTEA() {
    }

    public static String encryptToBase64String(String data, String key) {
        if (data == null || key == null) {
            // If data or key is null, data is returned unchanged and unencrypted.
            return data;
        }
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        if (plain.length == 0) {
            // Empty text gives "" rather than an encrypted block.
            return "";
        }
        return Base64.encode(toBytes(encrypt(toInts(plain, true), toInts(fixKey(key.getBytes(StandardCharsets.UTF_8)), false)), false));
    }

    private static byte[] fixKey(byte[] key) {
        byte[] fixed = new byte[16];
        // Longer keys are cut to 16 bytes, and shorter ones end in zero bytes.
        System.arraycopy(key, 0, fixed, 0, Math.min(16, key.length));
        return fixed;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        // The key word is chosen by (p & 3) ^ e, because & binds tighter than ^. The outer + signs
        // bind tighter than ^, giving (a + b) ^ (c + d).
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        // Fewer than two words are returned unchanged. With the length word added, non-empty text
        // always has at least two.
        if (n < 1) {
            return v;
        }
        int z = v[n];
        int y;
        int sum = 0;
        // Number of cycles: 5 bytes make 2 words plus the length word, so n = 2 and q = 6 + 52 / 3
        // = 23.
        int q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            int e = sum >>> 2 & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                // Each word changes in place, using z, its left neighbour as already updated in
                // this cycle, and y, its right neighbour not yet updated.
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            // The last word wraps round and uses the first word as its right neighbour.
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return v;
    }

    /**
     * Little-endian words; with the length, the byte count is kept in an extra last word.
     */
    private static int[] toInts(byte[] data, boolean includeLength) {
        // Rounded up, so 5 bytes need 2 words.
        int n = (data.length & 3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
        int[] result = new int[includeLength ? n + 1 : n];
        if (includeLength) {
            result[n] = data.length;
        }
        for (int i = 0; i < data.length; i++) {
            // Byte i goes into word i / 4 at bit (i % 4) * 8.
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toBytes(int[] data, boolean includeLength) {
        // Four bytes per word, low byte first, so 3 words give 12 bytes.
        int n = data.length << 2;
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
