/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, returning or reading
 * Base64 text. Both directions build the key from the bytes of the key string and take the IV from
 * the same key bytes, so decrypt reverses encrypt only with the same key string. Every failure is
 * logged and becomes an empty string.
 */
package com.meituan.uuid;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DESHelper {
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    private DESHelper() {
    }

    public static String encrypt(String src, String mKey) {
        SecretKey mSecretkey = null;
        DESKeySpec dks = null;
        try {
            // DESKeySpec uses the first 8 bytes and throws if fewer are given; dks and the key
            // then stay null, the cipher step fails, and the method returns "".
            dks = new DESKeySpec(mKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            mSecretkey = keyFactory.generateSecret(dks);
        } catch (Throwable e) {
            UUIDHelper.getInstance().getLogProvider().logException(e);
        }
        try {
            byte[] data = src.getBytes("UTF8");
            byte[] encryptedData = encryptBytes(data, mSecretkey, dks);
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (Throwable e) {
            UUIDHelper.getInstance().getLogProvider().logException(e);
        }
        return "";
    }

    private static byte[] encryptBytes(byte[] data, Key secretKey, DESKeySpec dks) {
        byte[] encryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV comes from the key bytes in dks, so the same input and key always give the
            // same ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(dks.getKey()));
            encryptedData = cipher.doFinal(data);
        } catch (Throwable e) {
            UUIDHelper.getInstance().getLogProvider().logException(e);
        }
        return encryptedData;
    }

    public static String decrypt(String src, String mKey) {
        SecretKey mSecretkey = null;
        DESKeySpec dks = null;
        try {
            dks = new DESKeySpec(mKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            mSecretkey = keyFactory.generateSecret(dks);
        } catch (Throwable e) {
            UUIDHelper.getInstance().getLogProvider().logException(e);
        }
        try {
            byte[] decodeData = Base64.decode(src.getBytes("UTF8"), Base64.DEFAULT);
            byte[] data = decryptBytes(decodeData, mSecretkey, dks);
            // The plaintext bytes are turned back into text with the platform default charset,
            // while encrypt reads its input as UTF-8.
            return new String(data);
        } catch (Throwable e) {
            UUIDHelper.getInstance().getLogProvider().logException(e);
        }
        return "";
    }

    private static byte[] decryptBytes(byte[] data, Key secretKey, DESKeySpec dks) {
        byte[] decryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(dks.getKey()));
            decryptedData = cipher.doFinal(data);
        } catch (Throwable e) {
            UUIDHelper.getInstance().getLogProvider().logException(e);
        }
        return decryptedData;
    }
}
