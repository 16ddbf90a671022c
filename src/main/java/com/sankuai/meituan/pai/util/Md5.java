/*
 * Computes MD5 digests. byte2md5 hashes an in-memory array and renders the 16-byte digest as 32
 * lowercase hex characters through bufferToHex and appendHexPair. fileToMd5 streams a file through
 * the digest and returns the raw bytes. Each returns null rather than throwing on the failures it
 * catches.
 */
package com.sankuai.meituan.pai.util;

import android.text.TextUtils;
import android.util.Log;

import com.sankuai.common.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
    //JDK中自带的MessageDigest提供MD5转换
    //byte[]->String(32位小写<十六进制>)
    private static String bufferToHex(byte[] bytes) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    //byte[]->String(32位小写<十六进制>)
    private static String bufferToHex(byte[] bytes, int offset, int count) {
        // Each byte becomes two lowercase hex digits, so a 16-byte MD5 digest gives 32 characters.
        StringBuffer stringbuffer = new StringBuffer(2 * count);
        int end = offset + count;
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        for (int l = offset; l < end; l++) {
            appendHexPair(bytes[l], stringbuffer, hexDigits);
        }
        return stringbuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer, char[] hexDigits) {
        // Masking keeps a negative byte from sign-extending: -1 (0xff) gives ff and 10 gives 0a.
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }


    //byte[]->String(32位小写<十六进制>)
    public static String byte2md5(byte[] res) {
        // Stays null if MD5 is unavailable, and that null is what the caller receives.
        String string = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(res);
            byte[] bytes = md.digest();
            string = bufferToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            Log.d("md5", "获取图片MD5失败");
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 计算文件的MD5，文件不存在或读取失败时返回 null
     *
     * @param absPath 文件路径
     */
    public static byte[] fileToMd5(String absPath) {
        MessageDigest messageDigest;
        byte[] byteArray;
        File f = new File(absPath);
        if (TextUtils.isEmpty(absPath) || !f.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(absPath);
            byte[] buffer = new byte[1024];
            int len;
            // Only the len bytes actually read are fed in, so a short final chunk does not hash
            // stale buffer contents.
            while ((len = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            // The raw 16-byte digest is returned, not hex text.
            byteArray = messageDigest.digest();
            return byteArray;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including when the stream was never opened and in is still null.
            IOUtils.closeQuietly(in);
        }
    }
}
