package com.meituan.android.common.dfingerprint.interfaces;

/**
 * Encrypts the fingerprint's data for the report and decrypts it back; null when it can't.
 */
public interface ICypher {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
