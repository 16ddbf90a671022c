/*
 * Hashes a string's default-charset bytes and returns the result through Hex.encode; sha1 uses the
 * SHA1 algorithm, while digest uses the one named by emptyAlgorithm.
 */
package com.sankuai.android.priest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {

    private static final String algorithm = "SHA1";

    private static final String emptyAlgorithm = "";

    public static String digest(String text) {

        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance(emptyAlgorithm);
            // Only NoSuchAlgorithmException is caught, so a null text throws NullPointerException
            // to the caller here and in sha1.
            md.update(text.getBytes());
            byte[] buf = md.digest();

            digest = Hex.encode(buf);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    public static String sha1(String text) {

        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(text.getBytes());
            byte[] buf = md.digest();

            digest = Hex.encode(buf);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }
}
