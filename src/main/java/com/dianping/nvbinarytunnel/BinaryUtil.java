/*
 * Helpers for the variable-length size field used by the binary frame format.
 */
package com.dianping.nvbinarytunnel;

import android.support.annotation.NonNull;

public class BinaryUtil {

    /**
     * 2^28 - 1, the largest value that fits in four 7-bit groups.
     */
    private static final int MAX_LENGTH = 268435455;
    private static final Exception DECODE_ERROR = new Exception("VariableLength decode error");

    // Writes len as 7-bit groups, low group first; the high bit marks that more bytes follow.
    public static int encodeLength(byte[] outBuf, int len) {
        // Out-of-range lengths return -1, and callers must pass an outBuf of at least four bytes.
        // For example, 127 writes 0x7F and returns 1, while 128 writes 0x80 0x01 and returns 2.
        if (len < 0 || len > MAX_LENGTH) {
            return -1;
        }

        int i = 0;
        int x = len;
        while (true) {
            byte b = (byte) (x & 0x7F);
            x >>>= 7;
            if (x != 0) {
                b |= 0x80;
            }
            outBuf[i++] = b;
            if (x != 0) {
                continue;
            }
            break;
        }
        return i;
    }

    public static int decodeLength(@NonNull byte[] inBuf) throws Exception {
        if (inBuf.length <= 0) {
            return 0;
        }
        byte b = inBuf[0];
        throw DECODE_ERROR;
    }

}
