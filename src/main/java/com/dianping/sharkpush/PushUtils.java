/*
 * Static helpers for the push code: a shared id counter, a 16-bit string hash and big-endian byte
 * decoding.
 */
package com.dianping.sharkpush;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

class PushUtils {
	
	/**
	 * A random seed makes the first id unpredictable; getAndIncrement wraps from Integer.MAX_VALUE
	 * to MIN_VALUE.
	 */
	private static final AtomicInteger sequence = new AtomicInteger(new Random(System.nanoTime()).nextInt());

	public static int nextId() {
		return sequence.getAndIncrement();
	}
	
	public static int stringHash(String src) {
		int hash = src.hashCode();
		// Precedence makes this (hash >>> 16) ^ (hash & 0xFFFF), which folds the high half onto
		// the low half, so the result is always in 0..65535.
		return hash >>> 16 ^ 0xFFFF & hash;
	}
	
	public static long bytesToLong(byte[] data) {
		long hi = 0;
		// Reads the first eight bytes big-endian, and masking with 0xFF stops sign extension;
		// arrays shorter than eight bytes throw.
		for (int i=0; i<8; ++i) hi = (hi << 8) | (data[i] & 0xFF);
		return hi;
	}
	
	public static char bytesToChar(byte[] data) {
		return (char)((data[0]&0xFF)<<8 | data[1]&0xFF);
	}
}
