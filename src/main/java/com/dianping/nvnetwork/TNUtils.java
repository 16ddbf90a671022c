package com.dianping.nvnetwork;

import java.io.ByteArrayOutputStream;

/**
 * The tunnel frame's varints: seven bits a byte, lowest group first, the high bit set on every
 * byte but the last.
 */
public class TNUtils {

    public static byte[] encodeVarint(int value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(5);
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
        return out.toByteArray();
    }

    public static int decodeVarint(byte[] bytes) throws Exception {
        if (bytes == null || bytes.length == 0 || bytes.length > 5) {
            throw new Exception("Malformed varint");
        }
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            value |= (bytes[i] & 0x7F) << (7 * i);
            if ((bytes[i] & 0x80) == 0) {
                if (i != bytes.length - 1) {
                    throw new Exception("Malformed varint");
                }
                return value;
            }
        }
        throw new Exception("Truncated varint");
    }
}
