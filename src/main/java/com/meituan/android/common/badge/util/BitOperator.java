/*
 * Static helpers that test, set or clear flag bits in an int mask.
 */
package com.meituan.android.common.badge.util;

public final class BitOperator {

    public static boolean isBitSettled(int target, int bit) {
        return (target & bit) != 0;
    }


    public static int setBit(int target, int bit, boolean settled) {
        if (settled) {
            target |= bit;
        } else {
            // Clearing ANDs with the complement: target 0b1011 with bit 0b0010 gives 0b1001.
            target &= ~bit;
        }
        return target;
    }
}
