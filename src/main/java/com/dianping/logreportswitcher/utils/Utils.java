/*
 * Reads and caches the app version name from the package manager and parses a numeric version code
 * from it. It also decodes byte payloads: one helper AES-decrypts them and another gunzips them,
 * and both return null for null or empty input through isEmpty.
 */
package com.dianping.logreportswitcher.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * Filled by getVersionName and reused afterwards; a lookup happens again only while this is
     * null or empty.
     */
    static public String versionName;

    private final static String aesKey = "YOUR_AES_KEY_16B";
    private final static String aesIv = "YOUR_AES_IV_16BY";

    public static int compareLong(long a, long b) {
        if (a < b) {
            return -1;
        } else if (a == b) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Takes the first run of digits and dots in the version name and drops the dots, so
     * "8.2.3-beta" gives 823. A null context, a name with no digit, or a run too long for an int
     * all yield 0.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {
            if (context != null) {
                String version = getVersionName(context);
                Matcher matcher = Pattern.compile("(\\d+\\.?)+").matcher(version);
                if (matcher.find()) {
                    versionCode = Integer.parseInt(matcher.group().replace(".", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * AES in CBC mode with PKCS5 padding, using the class key as ASCII bytes and the class IV. A
     * wrong input length or bad padding makes doFinal throw.
     */
    static public byte[] decryptAes(final byte[] ciphertext) throws Exception {
        if (isEmpty(ciphertext)) {
            return null;
        }
        byte[] key = aesKey.getBytes("ASCII");
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(aesIv.getBytes()));
        return cipher.doFinal(ciphertext);
    }

    /**
     * A failed lookup, including one with a null context, leaves an empty string, so callers never
     * get null. Once a non-empty name is cached, the context is no longer used.
     */
    public static synchronized String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            try {
                versionName = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * Reads in 4096-byte chunks until read reports no more data. A bad gzip header throws
     * IOException from the constructor.
     */
    static public byte[] gunzip(final byte[] data) throws IOException {
        if (isEmpty(data)) {
            return null;
        }
        GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(data));

        ByteArrayOutputStream bos = new ByteArrayOutputStream(16384);
        byte[] buff = new byte[4096];
        try {
            for (int len = gzipInputStream.read(buff); len > 0; len = gzipInputStream
                    .read(buff)) {
                bos.write(buff, 0, len);
            }
        } finally {
            gzipInputStream.close();
        }
        bos.close();

        return bos.toByteArray();
    }

    static public boolean isEmpty(final byte[] value) {
        return value == null || 0 == value.length;
    }
}
