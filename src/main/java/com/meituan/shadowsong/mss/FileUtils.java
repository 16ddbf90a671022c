/*
 * File helpers: guess a MIME type from a name, hash a file with MD5, and Base64-encode bytes; the
 * MD5 result can go straight to encodeBase64, which also accepts null.
 */
package com.meituan.shadowsong.mss;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.MessageDigest;

public class FileUtils {
    public static String getMimeType(String url) {
        // Looks up by file extension in the JDK's built-in table; unknown extensions give null.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(url);
        return contentType;
    }

    /**
     * 计算文件MD5
     *
     * @param file 需要计算的文件
     * @return 文件MD5,如果计算失败返回null
     */
    public static byte[] computeMd5(File file) {
        if (null == file || !file.isFile() || !file.exists()) {
            return null;
        }
        final long start = System.currentTimeMillis();
        FileInputStream fis = null;
        try {
            final byte buffer[] = new byte[8192];
            int len;
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // Reads 8192-byte chunks so large files never sit fully in memory; the digest is
            // always 16 bytes.
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return digest.digest();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String encodeBase64(byte[] data) {
        if (null == data) {
            return null;
        }
        // NO_WRAP keeps the output on one line: 16 MD5 bytes become 24 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
