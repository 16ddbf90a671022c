/*
 * Derives a file name from a string such as a URL: its MD5 digest, read as a signed integer, made
 * non-negative and written in base 36.
 */
package com.meituan.banma.base.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {
    private static final String ALGORITHM_NAME = "MD5";
    private static final int RADIX = 36;

    public String generateName(String url) {
        // The 16 digest bytes are read as two's complement, so after abs the value is at most
        // 2^127, which fits in 25 base-36 characters.
        return new BigInteger(computeMd5(url.getBytes())).abs().toString(36);
    }

    private byte[] computeMd5(byte[] data) {
        byte[] md5 = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM_NAME);
            messageDigest.update(data);
            md5 = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }
}
