/*
 * Hex-encodes the MD5 digest of a string or byte array; null input, or a platform without MD5,
 * gives null.
 */
package com.dianping.nvnetwork.cache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

  private static final String ALGORITHM = "MD5";

  public static String md5(String srcStr) {
    // The string is encoded with the platform default charset before hashing.
    return (srcStr == null) ? null : md5(srcStr.getBytes());
  }

  public static String md5(byte[] bytes){
    String result = null;
    if(bytes != null){
      StringBuffer sb = new StringBuffer("");
      MessageDigest hash = null;
      try {
        hash = MessageDigest.getInstance(ALGORITHM);
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        return result;
      }
      hash.update(bytes);
      byte b[] = hash.digest();

      for (int i = 0; i < b.length; i++) {
        // Maps the signed byte to 0–255 and pads it to two digits: byte -6 becomes 250, "fa", and
        // byte 10 becomes "0a". The 16-byte digest therefore gives 32 characters.
        int v = b[i];
        if (v < 0) {
          v += 256;
        }
        if (v < 16) {
          sb.append("0");
        }
        sb.append(Integer.toHexString(v));
      }
      result = sb.toString();
    }
    return result;
  }
}
