/*
 * Computes the APK's MD5 as lowercase hex and caches it in a static field. Only a successful hash
 * is cached. A failure leaves the field null, so the next call tries again, and callers get ""
 * meanwhile.
 */
package com.meituan.android.common.kitefly.utils;

import android.content.Context;

import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash that tells one build of the installed APK from another: the MD5 of the APK file, read
 * once per process. Empty when the APK can't be read.
 */
public class RobustApkHashUtils {
    /**
     * Two threads racing on the first call may both hash the file; each writes the same value.
     */
    private static volatile String apkHash;

    private RobustApkHashUtils() {
    }

    public static String readRobustApkHash(Context context) {
        if (apkHash == null && context != null) {
            apkHash = hash(context.getApplicationInfo().sourceDir);
        }
        return apkHash == null ? "" : apkHash;
    }

    private static String hash(String apkPath) {
        // A missing path or a path that is not a regular file gives null, with no read attempted.
        if (apkPath == null || !new File(apkPath).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(apkPath);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file, which stops the loop.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking keeps each byte's sign from widening, so the byte -1 becomes "ff". MD5's
                // 16 bytes give 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
