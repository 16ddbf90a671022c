package com.meituan.android.common.mtguard;

import android.content.Context;

import com.meituan.android.common.rootdetection.RootDetectionProcessor;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.common.utils.mtguard.MtguardUtils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The guard's entry: init loads its native library (libmtguard); the checks that run in that
 * library report only once it is loaded.
 */
public class MTGuard {
    /** The device fingerprint id, once the fingerprint service has given one. */
    public static volatile String mDfpID;

    private static volatile Context sContext;
    private static volatile boolean sNativeLoaded;

    private MTGuard() {
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            MTGuardLog.error(new NullPointerException("context = null"));
            return;
        }
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
        if (!sNativeLoaded) {
            sNativeLoaded = MtguardUtils.loadLibSoLoader();
        }
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    /** True when the guard's native library is loaded and its own checks can run. */
    public static boolean selfExceptionCheck() {
        return sNativeLoaded;
    }

    public static boolean isRoot() {
        return RootDetectionProcessor.getIsRoot() > 0;
    }

    public static byte[] encryptAES(byte[] data, byte[] key, String algorithm) {
        return aes(Cipher.ENCRYPT_MODE, data, key, algorithm);
    }

    /** Null when the data or the key can't be used. */
    public static byte[] decryptAES(byte[] data, byte[] key, String algorithm) {
        return aes(Cipher.DECRYPT_MODE, data, key, algorithm);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, String algorithm) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            MTGuardLog.error(e);
            return null;
        }
    }
}
