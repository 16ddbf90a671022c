/*
 * Computes MD5 digests of byte arrays, either as raw bytes or as lowercase hex, returning null if
 * the digest cannot be produced.
 */
package com.sankuai.common.utils;

import java.security.MessageDigest;

public final class MD5
{

	public static final String toHexMd5(byte [] bytes)
	{
		String ret = null;
		
		final char [] hexmark = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(bytes);
			byte[] bytedigest = digester.digest();
			final int len = bytedigest.length;
			char[] hexdigest = new char[len * 2];
			int i = 0;
			int j = 0;
			while (i < len) {
				byte value = bytedigest[i++];
				// The byte is promoted to a sign-extended int, so the mask keeps only the high
				// nibble: 0xA7 gives 'a' then '7', and the 16-byte digest gives 32 characters.
				hexdigest[j++] = hexmark[(value >>> 4)&0xF]; 
				hexdigest[j++] = hexmark[value&0xF]; 
			}
			ret = new String(hexdigest); 
		}catch(Exception e) {
			
		}
		return ret;
	}
	
	public static final byte[] digest(byte [] bytes)
	{
		byte[] ret = null;
		try{
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(bytes);
			// The raw 16-byte digest; ret stays null if the digest cannot be computed.
			ret = digester.digest();
		}catch(Exception e) {
			
		}
		return ret;
	}
}
