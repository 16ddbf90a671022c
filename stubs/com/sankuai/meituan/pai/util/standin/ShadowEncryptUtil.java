/*
 * Stand-in for the native library behind util/EncryptUtil (its encrypt and decrypt are native methods of a
 * library that no file and no registry holds). The host here is Robolectric: this shadow, registered in
 * src/test/resources/robolectric.properties, answers EncryptUtil's calls with a reversible cipher of its own
 * (AES under the stand-in's key, as Base64), so that decrypt gives back the text and the API server
 * stand-in can read what it is sent.
 */
package com.sankuai.meituan.pai.util.standin;

import com.sankuai.meituan.pai.util.EncryptUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@Implements(EncryptUtil.class)
public class ShadowEncryptUtil {

    private static final SecretKeySpec KEY = new SecretKeySpec("pai-card-standin".getBytes(StandardCharsets.UTF_8), "AES");

    @Implementation
    public static String encrypt(String cardNo) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(cardNo.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text that encrypt was given; null for a text that encrypt did not make. */
    @Implementation
    public static String decrypt(String cardNo) {
        if (cardNo == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cardNo)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        return cipher;
    }
}
