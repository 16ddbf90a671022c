/*
 * Encrypts bytes with RSA and PKCS#1 padding under a public key built from an X.509-encoded Base64
 * string held in the class. encryptByPublicKey rebuilds the key through getPublicKey on every
 * call. It splits input longer than one block into several separately encrypted blocks, laid end
 * to end. Failures in both methods are logged instead of thrown.
 */
package com.meituan.mars.android.libmain.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    private static final String publicKeyBase64 =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDE1WjUrP0/5FQwxUPPxFCJUlk0\nzGFWaYlGPBFzOaOWjX0Cr8hC18TKibFAnsBR0gPaROf0dHWAN8FwkiLmcCxt9tX9\nVAfe6zw8YIkmR0Wzt8EQwOxC69DrMhvjXLarCC3fdiMjjoaP04RBAjcNpr5qJmdP\nS85BNrH+vjeSuWPefQIDAQAB";
    private static final String cipherTransformation = "RSA/ECB/PKCS1Padding";
    private static final String keyAlgorithm = "RSA";

    // 得到公钥
    public static PublicKey getPublicKey() {
        X509EncodedKeySpec keySpec;
        keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyBase64.getBytes(), Base64.NO_PADDING));
        KeyFactory keyFactory;
        PublicKey publicKey = null;
        try {
            keyFactory = KeyFactory.getInstance(keyAlgorithm);
            // On a malformed key this logs and returns null; encryptByPublicKey then fails at
            // cipher.init before its output buffer is allocated, and so also returns null.
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            LogUtils.d("restorePublickey exception: " + e.getMessage());
        }
        return publicKey;
    }

    // 加密
    public static byte[] encryptByPublicKey(byte[] data) {
        PublicKey publicKey = getPublicKey();
        byte[] encryptData = null;
        try {
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // 117 is the max input size of 1024 rsa, so we need to divide it into several encrypt
            int divide = (data.length - 1) / 117 + 1;
            encryptData = new byte[divide * 128];
            int inputOffset = 0;
            int outputOffset = 0;
            for (int i = 0; i < divide; i++) {
                if (i < divide - 1) {
                    // doFinal returns the number of bytes it wrote, which advances the output
                    // position; the last block is written at that position without needing its
                    // count.
                    outputOffset += cipher.doFinal(data, inputOffset, 117, encryptData, outputOffset);
                    inputOffset += 117;
                } else {
                    cipher.doFinal(data, inputOffset, data.length - inputOffset, encryptData, outputOffset);
                }
            }
        } catch (Exception e) {
            LogUtils.d("RSAEncode exception: " + e.getMessage());
        }
        return encryptData;
    }
}
