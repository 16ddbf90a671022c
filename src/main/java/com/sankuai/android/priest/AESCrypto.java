/*
 * Wraps AES in CBC mode with PKCS5 padding for strings: encrypt and decrypt each turn the key
 * string into a key through toSecretKey, build a fresh Cipher per call and pass bytes through Hex
 * in both directions, so the output of encrypt is the input decrypt expects. Any failure is
 * printed and yields null instead of an exception.
 */
package com.sankuai.android.priest;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto {

    private static final String algorithm = "AES";

    private static final String transformation = "AES/CBC/PKCS5Padding";

    private static final String emptyIv = "";

    /**
     * Returns null when key or plaintext is null; the text bytes use the platform default charset,
     * so decrypt must run with the same one.
     */
    public static String encrypt(String key, String plaintext) {

        String ciphertext = null;
        try {
            if (key != null && plaintext != null) {
                Cipher cipher = Cipher.getInstance(transformation);
                IvParameterSpec iv = new IvParameterSpec(emptyIv.getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, toSecretKey(key), iv);
                ciphertext = Hex.encode(cipher.doFinal(plaintext.getBytes()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ciphertext;
    }

    /**
     * The decoded bytes become the AES key as they are, so their count sets the key size: 16
     * bytes, as GenKeyUtil.generateAesKey produces, gives AES-128.
     */
    private static Key toSecretKey(String key) {

        byte[] secretBytes = Hex.decode(key);

        return new SecretKeySpec(secretBytes, algorithm);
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
