/*
 * Creates keys for the other crypto helpers: DES and AES keys come back as Hex-encoded strings,
 * while an RSA pair is kept in a map under two fixed names and turned into strings later with
 * publicKeyToHex and privateKeyToHex. The public key encodes as X.509 and the private key as
 * PKCS#8, the formats RSACrypto parses.
 */
package com.sankuai.android.priest;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class GenKeyUtil {


    private static final String rsaAlgorithm = "RSA";

    private static final String emptyAlgorithm = "";

    private static final String emptyString = "";

    private static final String privateKeyName = "RSAPrivateKey";

    private static final String publicKeyName = "RSAPublicKey";

    private static final int rsaKeySize = 2048;

    private static final int desKeySize = 56;

    private static final int aesKeySize = 128;


    /**
     * A 56-bit DES key still encodes to 8 bytes, since each byte carries a parity bit, which is
     * the length DESCrypto's DESKeySpec needs.
     */
    public static String generateDesKey() {

        String key = null;
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("DES");
            keyGen.init(desKeySize);
            SecretKey secretKey = keyGen.generateKey();
            key = Hex.encode(secretKey.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Throws NullPointerException if the map is null or lacks the public key entry, as when
     * generateRsaKeyPair returned null.
     */
    public static String publicKeyToHex(Map<String, Object> keyMap) {

        String publicKeyHex = null;
        Key key = (Key) keyMap.get(publicKeyName);
        publicKeyHex = Hex.encode(key.getEncoded());

        return publicKeyHex;
    }


    /**
     * Returns null only when RSA is unavailable; an unsupported size throws
     * InvalidParameterException, which is not caught. With the default 2048 bits the modulus is
     * 256 bytes.
     */
    public static Map<String, Object> generateRsaKeyPair(int size) {

        Map<String, Object> keyMap = new HashMap<>(2);

        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(rsaAlgorithm);
            keyGen.initialize(size);
            KeyPair kp = keyGen.generateKeyPair();
            RSAPublicKey pubKey = (RSAPublicKey) kp.getPublic();
            RSAPrivateKey priKey = (RSAPrivateKey) kp.getPrivate();
            keyMap.put(publicKeyName, pubKey);
            keyMap.put(privateKeyName, priKey);
        } catch (NoSuchAlgorithmException e) {

            keyMap = null;
            e.printStackTrace();
        }

        return keyMap;
    }

    /**
     * 128 bits give a 16-byte key, which AESCrypto then uses as AES-128.
     */
    public static String generateAesKey() {

        String key = null;
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(aesKeySize);
            SecretKey secretKey = keyGen.generateKey();
            key = Hex.encode(secretKey.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return key;
    }

    public static String privateKeyToHex(Map<String, Object> keyMap) {

        String privateKeyHex = null;
        Key key = (Key) keyMap.get(privateKeyName);
        privateKeyHex = Hex.encode(key.getEncoded());

        return privateKeyHex;
    }

    public static Map<String, Object> generateDefaultRsaKeyPair() {

        return generateRsaKeyPair(rsaKeySize);
    }
}
