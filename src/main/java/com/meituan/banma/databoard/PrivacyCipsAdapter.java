/*
 * Stores private values only as encrypted strings in DataBoard, under a key derived by
 * CryptoKeyGenerator. Every typed put turns the value into text and encrypts it. Every typed get
 * goes through readEncrypted, which tries the encrypted entry, then a plaintext DataBoard entry,
 * then the wrapped store, and parses the text back to the requested type. Reads also have side
 * effects: plaintext hits are reported to CipsMonitor, and once an encrypted entry exists, old
 * plaintext is removed through SpTransferUtil.
 */
package com.meituan.banma.databoard;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.base.common.sharepreferences.ISharePreferences;
import com.meituan.banma.databoard.crypto.CommonCryptoUtil;
import com.meituan.banma.databoard.crypto.CryptoKeyGenerator;

/**
 * 隐私数据加密后再存内存储
 * <p>
 * 数据在加密后存入cips，读取时从cips加密的值中解密返回明文，
 * 没有加密数据时依次从明文cips和sp中读取
 */
public class PrivacyCipsAdapter implements ISharePreferences {

    private static final String logTag = "CryptoCipsAdapter";

    /**
     * Wrapped plaintext store, never written here; it is only read as a fallback, cleaned and
     * removed from.
     */
    private ISharePreferences delegate;

    public PrivacyCipsAdapter(@NonNull ISharePreferences delegate) {
        this.delegate = delegate;
    }

    public void putString(String key, String string) {
        storeEncrypted(key, string);
    }

    public String getString(String key, String defaultVar) {
        String encryptedData = readEncrypted(key);
        // An empty stored string cannot be told apart from a missing one and yields the default.
        if (!TextUtils.isEmpty(encryptedData)) {
            return encryptedData;
        }
        return defaultVar;
    }

    public void putInt(String key, int value) {
        storeEncrypted(key, value);
    }

    public int getInt(String key, int defaultVar) {
        String encryptedData = readEncrypted(key);
        if (!TextUtils.isEmpty(encryptedData)) {
            try {
                // Unparseable text such as "abc" is logged and the default returned instead of
                // throwing.
                return Integer.parseInt(encryptedData);
            } catch (Throwable e) {
                LogUtils.logException(logTag, e);
            }
        }
        return defaultVar;
    }

    public void putLong(String key, long value) {
        storeEncrypted(key, value);
    }

    public long getLong(String key, long defaultVar) {
        String encryptedData = readEncrypted(key);
        if (!TextUtils.isEmpty(encryptedData)) {
            try {
                return Long.parseLong(encryptedData);
            } catch (Throwable e) {
                LogUtils.logException(logTag, e);
            }
        }
        return defaultVar;
    }

    public void putBoolean(String key, boolean b) {
        storeEncrypted(key, b);
    }

    public boolean getBoolean(String key, boolean b) {
        String encryptedData = readEncrypted(key);
        if (!TextUtils.isEmpty(encryptedData)) {
            try {
                // parseBoolean does not throw: anything other than "true", ignoring case, e.g.
                // "1", becomes false rather than the default.
                return Boolean.parseBoolean(encryptedData);
            } catch (Throwable e) {
                LogUtils.logException(logTag, e);
            }
        }
        return b;
    }

    public void putFloat(String key, float v) {
        storeEncrypted(key, v);
    }

    public float getFloat(String key, float v) {
        String encryptedData = readEncrypted(key);
        if (!TextUtils.isEmpty(encryptedData)) {
            try {
                return Float.parseFloat(encryptedData);
            } catch (Throwable e) {
                LogUtils.logException(logTag, e);
            }
        }
        return v;
    }

    @Override
    public void remove(String key) {
        // All three locations are cleared so no fallback read can still find the value.
        String encryptedKey = CryptoKeyGenerator.generate(key);
        DataBoard.getInstance().remove(encryptedKey);

        DataBoard.getInstance().remove(key);

        delegate.remove(key);
    }

    @Override
    public boolean contains(String key) {
        // 能读到非空的值即视为存在
        return !TextUtils.isEmpty(readEncrypted(key));
    }

    private void storeEncrypted(String originKey, Object value) {
        // An empty key or null value is dropped silently; otherwise putInt(k, 42) stores the
        // encryption of "42".
        if (TextUtils.isEmpty(originKey) || value == null) {
            return;
        }

        String origin = String.valueOf(value);

        // 存入cips并加密
        String encryptedKey = CryptoKeyGenerator.generate(originKey);
        String encryptedData = CommonCryptoUtil.encrypt(origin);
        DataBoard.getInstance().putWithoutStorage(encryptedKey, encryptedData);
    }

    /**
     * Returns the decrypted text, the plaintext, or an empty string, which callers treat as
     * absent.
     */
    private String readEncrypted(String originKey) {
        String origin = "";
        // 直接从加密的cips中读取
        String encryptedKey = CryptoKeyGenerator.generate(originKey);
        if (DataBoard.getInstance().containsKey(encryptedKey)) {
            // 待解密的数据
            String encryptData = DataBoard.getInstance().getString(encryptedKey, "");

            // 清掉sp中的明文数据
            SpTransferUtil.cleanSpKey(originKey, delegate);

            // 解密
            origin = CommonCryptoUtil.decrypt(encryptData);
        }
        // 从明文cips中读取数据
        else if (DataBoard.getInstance().containsKey(originKey)) {
            // Plaintext entries are only reported here, not encrypted or moved.
            CipsMonitor.reportCipsNotCrypto(originKey);
            origin = DataBoard.getInstance().getString(originKey, "");
        }
        // 从sp中读取明文数据
        else {
            CipsMonitor.reportSpNotCrypto(originKey, delegate);
            origin = delegate.getString(originKey, "");
        }
        return origin;
    }

}
