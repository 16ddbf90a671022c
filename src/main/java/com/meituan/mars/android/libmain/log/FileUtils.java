/*
 * Byte and file helpers for the log code: base32 text encoding, appending to and reading whole
 * files, gzip compression of a string, and a reversible per-byte transform with its inverse. The
 * file and gzip helpers log I/O errors and return null or nothing instead of throwing.
 */
package com.meituan.mars.android.libmain.log;

import android.text.TextUtils;

import com.meituan.mars.android.libmain.utils.LogUtils;
import com.sankuai.common.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class FileUtils {
    /**
     * Emits one alphabet character per 5 bits with no '=' padding, so n bytes give ceil(8n/5)
     * characters; e.g. the single byte 0xF8 yields digits 31 then 0, i.e. "7A". index is the bit
     * offset inside bytes[i].
     */
    public static String encodeBase32(byte[] bytes) {
        int i = 0, index = 0, digit = 0;
        int current_byte, next_byte;
        StringBuffer base32 = new StringBuffer((bytes.length + 7) * 8 / 5);

        while (i < bytes.length) {
            current_byte = (bytes[i] >= 0) ? bytes[i] : (bytes[i] + 256); //Unsigned

            // Offsets 4 to 7 leave fewer than 5 bits in the current byte, so its low bits are
            // joined with the high bits of the next byte, or with zeros after the last byte.
            if (index > (8 - 5)) {
                if ((i + 1) < bytes.length)
                    next_byte = (bytes[i + 1] >= 0) ? bytes[i + 1] : (bytes[i + 1] + 256);
                else
                    next_byte = 0;

                digit = (current_byte & (0xff >> index));
                index = (index + 5) % 8;
                digit <<= index;
                digit |= (next_byte >> (8 - index));
                i++;
            } else {
                digit = (current_byte >> (8 - (index + 5))) & 0x1f;
                index = (index + 5) % 8;
                if (index == 0)
                    i++;
            }
            base32.append(BASE32_ALPHABET.charAt(digit));
        }

        return base32.toString();
    }

    public static final void appendBytes(File persistentFile, byte[] bytes) {
        FileOutputStream stream = null;
        try {
            // Opens in append mode, so existing file content is kept and the bytes go after it.
            stream = new FileOutputStream(persistentFile, true);
            stream.write(bytes);
            stream.close();
        } catch (FileNotFoundException e) {
            LogUtils.log(FileUtils.class, e);
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    public static final byte[] readBytes(File target) {
        byte[] bytes = null;
        FileInputStream stream;
        try {
            stream = new FileInputStream(target);
        } catch (FileNotFoundException e) {
            return bytes;
        }
        try {
            // A missing file returns null without logging; other read errors are logged and also
            // give null.
            bytes = new byte[stream.available()];
            stream.read(bytes);
            stream.close();
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
            bytes = null;
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return bytes;
    }

    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static byte[] gzipCompress(String content) {
        if (!TextUtils.isEmpty(content)) {
            ByteArrayOutputStream os = null;
            GZIPOutputStream gzipOutputStream;
            try {
                os = new ByteArrayOutputStream();
                gzipOutputStream = new GZIPOutputStream(os);
                // getBytes() here uses the platform default charset, unlike the UTF-8 used by
                // encryptString().
                gzipOutputStream.write(content.getBytes());
                gzipOutputStream.close();

                // The gzip stream is closed before toByteArray() so its trailer is included in the
                // returned bytes.
                byte[] bytes = os.toByteArray();
                os.flush();
                os.close();

                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                LogUtils.log(FileUtils.class, e1);
            }
        }

        return null;
    }

    public static byte[] encryptString(String content) {
        byte[] utfText = null;

        // Null or empty content returns null rather than an empty array.
        if (!TextUtils.isEmpty(content)) {
            try {
                utfText = content.getBytes("UTF-8");
                // Each byte is complemented and then XORed with 0x7F, which together flip only the
                // top bit: 0x41 becomes 0xC1.
                for (int i = 0; i < utfText.length; i++) {
                    //发明加密 纯BIT位操作
                    utfText[i] = (byte) (((byte) ~utfText[i]) ^ 0x7F);
                }
            } catch (UnsupportedEncodingException e) {
                LogUtils.d("encryptStr exception: " + e.getMessage());
                return null;
            }

        }
        return utfText;
    }


    /**
     * Reverses encryptString, byte by byte; null gives an empty array.
     */
    public static byte[] decode(byte[] bytes) {
        if (bytes == null) {
            return new byte[0];
        }
        byte[] plain = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Has the same net effect as encryptString, flipping the top bit again, so 0xC1
            // returns to 0x41.
            plain[i] = (byte) ~(bytes[i] ^ 0x7F);
        }
        return plain;
    }
}
