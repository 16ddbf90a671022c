/*
 * Offers raw RSA with no padding over keys passed as Hex strings: public keys are parsed as X.509
 * and private keys as PKCS#8, matching GenKeyUtil's output, and each call builds its own
 * KeyFactory and Cipher or Signature. Encrypting with one key of a pair is undone by decrypting
 * with the other, and both decrypt methods strip the zero bytes the unpadded block carries in
 * front. Failures are printed and give null, or false for verify.
 */
package com.sankuai.android.priest;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public class RSACrypto {

    private static final String algorithm = "RSA";

    private static final String emptyAlgorithm = "";

    private static final String transformation = "RSA/ECB/NOPADDING";

    private static final String emptyString = "";


    /**
     * Counts zero bytes at the start; null gives 0 and an all-zero array gives its length, so the
     * caller's copy then holds nothing.
     */
    private static int countLeadingZeros(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        int i;
        for (i = 0; i < bytes.length && bytes[i] == 0; i++) {
        }
        return i;
    }

    /**
     * Key decoding and spec construction sit before the try, so errors there reach the caller
     * instead of becoming null. Read as one number, the text bytes must be smaller than the
     * modulus, so at most 256 bytes for a 2048-bit key.
     */
    public static String encryptWithPublicKey(String publicKeyHex, String plainText) {

        String cipherHex = null;
        byte[] publicKeyBytes = Hex.decode(publicKeyHex);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance(algorithm);
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            Cipher cipher = Cipher.getInstance(transformation);

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            cipherHex = Hex.encode(cipher.doFinal(plainText.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cipherHex;
    }

    /**
     * Returns false both for a non-matching signature and for any exception inside the try; the
     * signature algorithm is looked up by the name in emptyAlgorithm, the same as in sign.
     */
    public static boolean verify(String publicKeyHex, String expected, String signatureHex) {

        byte[] publicKeyBytes = Hex.decode(publicKeyHex);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory;
        boolean result = false;
        try {
            keyFactory = KeyFactory.getInstance(algorithm);
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            Signature sig = Signature.getInstance(emptyAlgorithm);
            sig.initVerify(publicKey);
            sig.update(expected.getBytes());
            result = sig.verify(Hex.decode(signatureHex));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Pairs with decryptWithPublicKey; the same length limit and pre-try key decoding apply as in
     * encryptWithPublicKey.
     */
    public static String encryptWithPrivateKey(String privateKeyHex, String plainText) {

        String cipherHex = null;
        byte[] privateKeyBytes = Hex.decode(privateKeyHex);
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);

        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance(algorithm);
            PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            cipherHex = Hex.encode(cipher.doFinal(plainText.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cipherHex;
    }

    public static String decryptWithPublicKey(String publicKeyHex, String cipherText) {

        String plain = null;

        byte[] publicKeyBytes = Hex.decode(publicKeyHex);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = null;

        try {
            keyFactory = KeyFactory.getInstance(algorithm);
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // With no padding the decrypted block comes back at the modulus length; for "hi" under
            // a 2048-bit key that is 254 zero bytes followed by the two text bytes.
            byte[] buf = cipher.doFinal(Hex.decode(cipherText));
            // Skipping the leading zeros recovers the text, so a text that itself began with zero
            // bytes comes back without them.
            int startPos = countLeadingZeros(buf);
            buf = Arrays.copyOfRange(buf, startPos, buf.length);
            plain = new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plain;
    }

    public static String decryptWithPrivateKey(String privateKeyHex, String cipherText) {

        String plain = null;

        byte[] privateKeyBytes = Hex.decode(privateKeyHex);
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = null;

        try {
            keyFactory = KeyFactory.getInstance(algorithm);
            PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] buf = cipher.doFinal(Hex.decode(cipherText));
            int startPos = countLeadingZeros(buf);
            buf = Arrays.copyOfRange(buf, startPos, buf.length);

            plain = new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return plain;
    }

    /**
     * Signs the default-charset bytes of expected; verify must receive the same string and the
     * matching public key to return true.
     */
    public static String sign(String privateKeyHex, String expected) {

        String signatureHex = null;
        byte[] privateKeyBytes = Hex.decode(privateKeyHex);
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance(algorithm);
            PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
            Signature sig = Signature.getInstance(emptyAlgorithm);
            sig.initSign(privateKey);
            sig.update(expected.getBytes());
            signatureHex = Hex.encode(sig.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signatureHex;
    }
}
