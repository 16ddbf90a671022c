/*
 * Encodes and decodes bytes with a Base64 alphabet ending in '-' and '_', without '=' padding.
 * encodeRange packs every 3 bytes into 4 characters and drops the ones a short final group does
 * not need. decode reverses this, sizing its output from the unpadded length. Both use lookup
 * tables filled once in the static block.
 */
package com.dianping.util;

public class URLBase64 {
	private static final char[] encodeChars;
	private static final int[] decodeValues;

	private URLBase64() {
		super();
	}

	static {
		// Fills encodeChars from three contiguous character ranges plus '-' and '_', and records
		// each character's index in decodeValues so decode can map it back to a 6-bit value.
		encodeChars = new char[64];
		decodeValues = new int[128];

		int ch = 65;
		int index = 0;
		while(ch <= 90) {
			URLBase64.encodeChars[index] = ((char)ch);
			URLBase64.decodeValues[ch] = index;
			++ch;
			++index;
		}

		ch = 97;
		while(ch <= 122) {
			URLBase64.encodeChars[index] = ((char)ch);
			URLBase64.decodeValues[ch] = index;
			++ch;
			++index;
		}

		ch = 48;
		while(ch <= 57) {
			URLBase64.encodeChars[index] = ((char)ch);
			URLBase64.decodeValues[ch] = index;
			++ch;
			++index;
		}

		URLBase64.encodeChars[index] = '-';
		URLBase64.decodeValues[45] = index;
		++index;
		URLBase64.encodeChars[index] = '_';
		URLBase64.decodeValues[95] = index;
	}

	public static String encode(byte[] data) {
		return URLBase64.encodeRange(data, 0, data.length);
	}

	public static String encodeRange(byte[] data, int offset, int length) {
		int next;
		int outPos;
		int inPos;
		final int mask = 63;
		// Sized for full groups: a length of 4 allocates 8 characters, and the switch below trims
		// that to 6.
		char[] out = new char[(length + 2) / 3 * 4];
		inPos = 0;
		for(outPos = 0; inPos < length; ) {
			int pos = inPos + 1;
			int b0 = data[inPos + offset];
			int b1 = 0;
			if(pos < length) {
				b1 = data[pos + offset];
				++pos;
			}

			int b2 = 0;
			if(pos < length) {
				inPos = pos + 1;
				b2 = data[pos + offset];
			}
			else {
				inPos = pos;
			}

			next = outPos + 1;
			out[outPos] = URLBase64.encodeChars[b0 >> 2 & mask];
			outPos = next + 1;
			out[next] = URLBase64.encodeChars[(b0 << 4 | (b1 & 255) >> 4) & mask];
			next = outPos + 1;
			out[outPos] = URLBase64.encodeChars[(b1 << 2 | (b2 & 255) >> 6) & mask];
			outPos = next + 1;
			out[next] = URLBase64.encodeChars[b2 & mask];
		}

		// Drop the characters produced by the zero padding of the last group
		switch(length % 3) {
		// Case 1 falls through into case 2, dropping two characters after one leftover byte and
		// one after two.
		case 1: {
			--outPos;
		}
		case 2: {
			--outPos;
			break;
		}
		}

		return new String(out, 0, outPos);
	}

	public static byte[] decode(String encoded) {
		int paddedLength = (encoded.length() + 3) / 4 * 4;
		int padding = paddedLength - encoded.length();
		// For example, 6 characters give paddedLength 8, padding 2 and a 4-byte output. The breaks
		// stop once it is full.
		byte[] out = new byte[paddedLength * 3 / 4 - padding];
		int outPos = 0;
		for(int inPos = 0; inPos < encoded.length(); inPos += 4) {
			int first = URLBase64.decodeValues[encoded.charAt(inPos)];
			int second = URLBase64.decodeValues[encoded.charAt(inPos + 1)];
			int next = outPos + 1;
			out[outPos] = ((byte)((first << 2 | second >> 4) & 255));
			if(next >= out.length) {
				break;
			}

			int third = URLBase64.decodeValues[encoded.charAt(inPos + 2)];
			outPos = next + 1;
			out[next] = ((byte)((second << 4 | third >> 2) & 255));
			if(outPos >= out.length) {
				break;
			}

			out[outPos] = ((byte)((third << 6 | URLBase64.decodeValues[encoded.charAt(inPos + 3)]) & 255));
			++outPos;
		}

		return out;
	}
}
