/*
 * Decodes geohash strings to a latitude/longitude pair. It splits the 5-bit-per-char bit stream
 * into longitude (even bits) and latitude (odd bits) and halves each range once per bit.
 * bitPrecision, shared by all methods, sets 16 bits per axis, so only the first 32 bits (about 6.4
 * chars) are used and shorter hashes are padded with zero bits. encodeBits narrows one axis into
 * bits, and encodeLong writes a long in base 32 with the geohash alphabet.
 */
package com.meituan.mars.android.libmain.utils;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashMap;

/**
 * Utility class for encoding and decoding GeoHashes.
 */
public class GeoHashUtils implements Serializable {
    private static final String LOG_TAG = "GeoHashUtils ";
    private static int bitPrecision = 16;
    static final char[] GEOHASH_CHARS = new char[]{'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z'};
    /**
     * Reverse lookup from char to 0..31, filled by the static block in array order.
     */
    static final HashMap<Character, Integer> CHAR_INDEX_MAP = new HashMap<>();

    static {
        int i = 0;
        for (char c : GEOHASH_CHARS)
            CHAR_INDEX_MAP.put(Character.valueOf(c), Integer.valueOf(i++));
    }


    /**
     * Narrows the range [floor, ceiling] by the given bits and returns the last midpoint.
     */
    private static double decodeBits(BitSet bs, double floor, double ceiling) {
        // Loops over all bitPrecision bits, so trailing clear bits are applied too. It returns
        // the last midpoint.
        double mid = 0.0;
        for (int i = 0; i < bitPrecision; i++) {
            mid = (floor + ceiling) / 2;
            if (bs.get(i))
                floor = mid;
            else
                ceiling = mid;
        }
        return mid;
    }

    /**
     * Works on the negated value so that Long.MIN_VALUE converts too; digits fill buf from the
     * right. Example: 33 → -33, the remainder 1 gives '1', then -1 gives '1', so the result is
     * "11".
     */
    private static String encodeLong(long lng) {
        boolean negative;
        char[] buf = new char[65];
        int charPos = 64;
        negative = (lng < 0);
        if (!negative)
            lng = -lng;
        while (lng <= -32) {
            buf[charPos--] = GEOHASH_CHARS[(int) (-(lng % 32))];
            lng /= 32;
        }
        buf[charPos] = GEOHASH_CHARS[(int) (-lng)];
        if (negative)
            buf[--charPos] = '-';
        return new String(buf, charPos, (65 - charPos));
    }

    /**
     * Sets bit i when the value is at or above the midpoint, that is, in the upper half. Example:
     * 0 in [-90, 90] sets bit 0, since the midpoint is 0.
     */
    private static BitSet encodeBits(double value, double floor, double ceiling) {
        BitSet buffer = new BitSet(bitPrecision);
        for (int i = 0; i < bitPrecision; i++) {
            double mid = (floor + ceiling) / 2;
            if (value >= mid) {
                buffer.set(i);
                floor = mid;
            } else
                ceiling = mid;
        }
        return buffer;
    }

    /**
     * Decode the geohash to its center point. The order of the returned values is [lat, lon];
     * returns null on failure.
     */
    public synchronized static double[] decodeGeoHash(String geohash) {
        try {

            StringBuffer buffer = new StringBuffer();
            for (char c : geohash.toCharArray()) {

                // An unknown char maps to null and the unboxing throws, which the catch turns into
                // a null result; a null geohash ends the same way. Adding 32 forces a 6-digit
                // binary string, so dropping its first digit leaves exactly 5 bits with leading
                // zeros: 'b' is 10 → 42 → 101010 → 01010.
                int i = CHAR_INDEX_MAP.get(Character.valueOf(c)) + 32;
                buffer.append(Integer.toString(i, 2).substring(1));
            }


            BitSet lonSet = new BitSet();
            BitSet latSet = new BitSet();

            //even bits
            int j = 0;
            for (int i = 0; i < bitPrecision * 2; i += 2) {
                boolean isSet = false;
                if (i < buffer.length())
                    isSet = buffer.charAt(i) == '1';
                lonSet.set(j++, isSet);
            }
            //odd bits
            j = 0;
            for (int i = 1; i < bitPrecision * 2; i += 2) {
                boolean isSet = false;
                if (i < buffer.length())
                    isSet = buffer.charAt(i) == '1';
                latSet.set(j++, isSet);
            }
            double lon = decodeBits(lonSet, -180, 180);
            double lat = decodeBits(latSet, -90, 90);
            return new double[]{lat, lon};
        } catch (Exception e) {
            LogUtils.d(LOG_TAG + "decode exception: " + e.getMessage());
            return null;
        }
    }
}
