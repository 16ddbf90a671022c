package com.meituan.android.common.mtguard;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.meituan.android.common.candy.Ok3CandyInterceptor;
import com.meituan.android.common.dfingerprint.DFPIdCallBack;
import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.dfingerprint.DFPManager;
import com.meituan.android.common.rootdetection.RootDetectionProcessor;
import com.meituan.android.common.utils.mtguard.MTGConfigs;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.common.utils.mtguard.MtguardUtils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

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

    /**
     * Hands the device fingerprint id to the callback, through the fingerprint manager: the one in
     * its store while it is in date, else the id that the fingerprint server gives for the device's
     * collected values. Without a provider the guard's own is used.
     */
    public static void deviceFingerprintID(DFPInfoProvider provider, DFPIdCallBack callback) {
        if (callback == null) {
            MTGuardLog.error(new NullPointerException("idcallback = null"));
            return;
        }
        Context context = sContext;
        if (context == null) {
            callback.onFailed(-100, "enc store is not valid");
            return;
        }
        MTGConfigs.MTGInterfaces guard = new MTGConfigs.MTGInterfaces(context);
        DFPManager manager = new DFPManager(context, callback,
                provider != null ? provider : guard.getDfpInfoProvider(),
                guard.getAdditionalEnvChecker(), new Ok3CandyInterceptor(context));
        manager.setCyhper(guard.getDfpCypher());
        manager.setMtgVersion(MTGConfigs.mtgVN);
        manager.getDfpID(false);
    }

    public static boolean isRoot() {
        return RootDetectionProcessor.getIsRoot() > 0;
    }

    /**
     * The ids of the accessibility services that are on, comma-separated; null before init or when
     * none is on.
     */
    public static String getAccessibilityInfos() {
        Context context = sContext;
        AccessibilityManager manager = context == null ? null
                : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for (AccessibilityServiceInfo info
                : manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(info.getId());
        }
        return ids.length() > 0 ? ids.toString() : null;
    }

    public static byte[] encryptAES(byte[] data, byte[] key, String algorithm) {
        return aes(Cipher.ENCRYPT_MODE, data, key, algorithm);
    }

    /** Null when the data can't be decrypted with the key. */
    public static byte[] decryptAES(byte[] data, byte[] key, String algorithm) {
        return aes(Cipher.DECRYPT_MODE, data, key, algorithm);
    }

    /**
     * A key of 16, 24 or 32 bytes is used as it is; the bytes of any other key are first hashed
     * to the 16 bytes of their MD5 digest.
     */
    private static byte[] aes(int mode, byte[] data, byte[] key, String algorithm) {
        try {
            if (key.length != 16 && key.length != 24 && key.length != 32) {
                key = MessageDigest.getInstance("MD5").digest(key);
            }
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            MTGuardLog.error(e);
            return null;
        }
    }
}
