/*
 * Encrypts and decrypts UTF-8 text with AES using a key built directly from a string's bytes,
 * exchanging ciphertext as Base64 text. The cipher transformation is kept Base64-encoded and
 * decoded once when the class loads. encrypt passes every failure to its caller, while decrypt
 * logs it and returns an empty string.
 */
package com.meituan.banma.shadow.utils;

import android.util.Base64;

import com.meituan.banma.base.common.log.LogUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    public static final String TAG = "AESUtils";

    public static final String RECIPIENT_CODE_BUYER_PHONE_KEY = "PLACEHOLDER_KEY_";

    private static final String ALG_BASE64 = "QUVTL0VDQi9QS0NTNVBhZGRpbmc=";

    // KEY算法
    private static final String KEY_ALGORITHM = "AES";

    /** 加解密算法/工作模式/填充方式 */
    private static final String CIPHER_ALGORITHM = new String(Base64.decode(ALG_BASE64, Base64.DEFAULT));

    // 将字符串转为"AES"密钥格式
    private static SecretKey toKey(String key) {
        // Key bytes use the platform default charset; AES accepts only 16, 24 or 32 bytes, so a
        // key of any other length fails at cipher.init.
        byte[] aes = key.getBytes();
        SecretKey secretKey = new SecretKeySpec(aes, KEY_ALGORITHM);
        return secretKey;
    }

    /**
     * 对数据进行加密
     *
     * @param data 明文
     * @param key 密钥
     * @return 加密值
     * @throws Exception
     */
    public static String encrypt(String data, String key) throws Exception {
        SecretKey secretKey = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // UTF-8 here matches the decoding in decrypt, so a round trip returns the same text.
        byte[] byteArr = data.getBytes("utf-8");
        byte[] cryption = cipher.doFinal(byteArr);

        // Base64.DEFAULT wraps long output and ends it with a newline; Base64.DEFAULT in decrypt
        // accepts that form.
        return Base64.encodeToString(cryption, Base64.DEFAULT);
    }

    /**
     * 对数据进行解密
     *
     * @param data 密文
     * @param key 密钥
     * @return 明文
     */
    public static String decrypt(String data, String key) {
        try {
            // 根据秘钥字符串得到javax.crypto.SecretKey
            SecretKey secretKey = toKey(key);
            // Cipher对象实际完成加解密操作
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // 用密钥初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // 获取加密内容使用Base64转换为byte[]
            byte[] baseStringBytes = Base64.decode(data, Base64.DEFAULT);
            // 执行解密操作
            byte[] resultBytes = cipher.doFinal(baseStringBytes);
            return new String(resultBytes, "utf-8");
        } catch (Throwable e) {
            LogUtils.error(TAG, e.getMessage());
        }
        // Any failure, such as a wrong key or malformed Base64, ends here, so callers cannot tell
        // an empty plaintext from an error.
        return "";
    }
}
