/*
 * Same string-in, string-out shape as the AES helper but with DES in CBC mode: toSecretKey runs
 * the decoded key bytes through DESKeySpec and a SecretKeyFactory, then encrypt or decrypt uses
 * that key with a new Cipher on each call. Any exception, including one from a null argument, is
 * printed and turns into a null result.
 */
package com.sankuai.android.priest;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESCrypto {

    private static final String algorithm = "DES";

    private static final String transformation = "DES/CBC/PKCS5Padding";

    private static final String emptyIv = "";

    public static String encrypt(String key, String plaintext) {

        String ciphertext = null;

        try {
            Cipher cipher = Cipher.getInstance(transformation);
            IvParameterSpec iv = new IvParameterSpec(emptyIv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, toSecretKey(key), iv);
            ciphertext = Hex.encode(cipher.doFinal(plaintext.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ciphertext;
    }

    /**
     * DESKeySpec reads the first 8 bytes and throws if fewer are given; the exception is declared
     * so the caller's catch turns it into a null result.
     */
    private static Key toSecretKey(String key) throws Exception {
        byte[] secretBytes = Hex.decode(key);
        DESKeySpec dks = new DESKeySpec(secretBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);

        return keyFactory.generateSecret(dks);
    }

    public static String decrypt(String key, String ciphertext) {

        String plain = null;

        try {
            Cipher cipher = Cipher.getInstance(transformation);
            IvParameterSpec iv = new IvParameterSpec(emptyIv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, toSecretKey(key), iv);
            byte[] plainBytes = cipher.doFinal(Hex.decode(ciphertext));
            plain = new String(plainBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plain;
    }
}
