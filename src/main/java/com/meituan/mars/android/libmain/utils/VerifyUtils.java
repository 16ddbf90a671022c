/*
 * Checks files in two ways: an MD5 hex digest computed by streaming a file and compared
 * case-insensitively with an expected value, and the signing certificate read from an APK or other
 * jar archive. It also holds a static on/off flag for signature verification, set and read through
 * accessors that log; nothing in this class reads the flag except its getter.
 */
package com.meituan.mars.android.libmain.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class VerifyUtils {
    private static boolean signatureVerifyEnabled = false;

    public static String calculateMd5(File file) {

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.log(e);
            return null;
        }

        InputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            LogUtils.log(e);
            return null;
        }
        byte[] buffer = new byte[8192];
        int nread;
        try {
            while ((nread = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, nread);
            }
            byte[] md5 = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5);
            // BigInteger drops leading zero digits, so the hex is right-aligned to 32 places and
            // the padding spaces are turned into zeros: a digest starting with byte 0x0a gives a
            // string starting "0a" rather than "a".
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                LogUtils.log(e);
            }
        }
    }

    public static void setSignatureVerifyEnabled(boolean enabled) {
        LogUtils.d("VerifyUtils set signature verify function to: " + enabled);
        signatureVerifyEnabled = enabled;
    }

    public static boolean isSignatureVerifyEnabled() {
        LogUtils.d("VerifyUtils get signature verify function state: " + signatureVerifyEnabled);
        return signatureVerifyEnabled;
    }

    public static boolean verifyFileMd5(String originalMd5, File file) {
        if (!TextUtils.isEmpty(originalMd5) && file != null) {
            String checkMd5 = calculateMd5(file);
            // Returns false for an empty expected hash, a null file or a digest that couldn't be
            // computed; the letter case of the expected hash doesn't matter.
            return checkMd5 != null ? checkMd5.equalsIgnoreCase(originalMd5) : false;
        } else {
            return false;
        }
    }

    public static byte[] getApkSignature(String path) {
        // One buffer serves every entry, since the bytes are read only to trigger verification and
        // are then discarded.
        byte[] readBuffer = new byte[64000];
        JarFile jarFile = null;
        byte[] signature = null;
        try {
            jarFile = new JarFile(path);
            final Enumeration<JarEntry> entries = jarFile.entries();
            Certificate[] certs = null;
            for (; entries.hasMoreElements(); ) {
                final JarEntry entry = entries.nextElement();
                // Signature files under META-INF are skipped. Every content entry must carry
                // certificates, otherwise no signature is returned.
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                    certs = loadCertificates(jarFile, entry, readBuffer);
                    if (certs == null || certs.length == 0) {
                        return null;
                    }
                }
            }
            // The certificate returned is the first one of the last content entry checked. An
            // archive with no content entries yields null, as does any exception, such as an
            // unreadable path.
            if (certs != null && certs.length > 0) {
                signature = certs[0].getEncoded();
            }
        } catch (Exception e) {
            LogUtils.d("getApkSignInfo " + e.getMessage());
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    LogUtils.d("jarFile close exception: " + e.getMessage());
                }
            }
        }
        return signature;
    }

    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        // Any failure while reading leaves null, which makes getApkSignature reject the whole
        // archive.
        Certificate[] certificates = null;
        try {
            InputStream is = jarFile.getInputStream(je);
            // the entry must be read fully before its certificates are available
            while (is.read(readBuffer, 0, readBuffer.length) != -1) ;
            is.close();
            certificates = je != null ? je.getCertificates() : null;
        } catch (Exception e) {
        }
        return certificates;
    }
}
