/*
 * Byte and file helpers: append or write text to files, read a whole file, gzip and gunzip in
 * memory or from a stream, delete under a path, flip bits of a string's UTF-8 bytes, and encode
 * bytes in base 32. Each method is static and stands alone, and most catch I/O errors, log them
 * and return null or false instead of throwing. The gunzip helpers read into a fixed buffer, 10 KB
 * for streams and 50 KB for byte arrays, and fail when the output would exceed it.
 */
package com.meituan.mars.android.libmain.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtils {
    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /**
     * Opens in append mode, so bytes go after any existing content and a missing file is created;
     * errors are only logged.
     */
    public static final void appendBytes(File file, byte[] bytes) {
        try {
            FileOutputStream output = new FileOutputStream(file, true);
            try {
                output.write(bytes);
            } finally {
                output.close();
            }
        } catch (FileNotFoundException e) {
            LogUtils.log(FileUtils.class, e);
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
        }
    }

    /**
     * Synchronized on the class, so concurrent writers don't interleave. Returns true once write
     * succeeds; flush and close run in finally and their errors are only logged.
     */
    public static synchronized boolean writeText(File file, String text, boolean append) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            writer.write(text);
            return true;
        } catch (Exception e) {
            LogUtils.log(FileUtils.class, e);
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    LogUtils.log(FileUtils.class, e);
                }
            }
        }
        return false;
    }


    /**
     * Sizes the array from available() and fills it with one read call. A missing file gives null
     * without logging; other I/O errors give null and are logged.
     */
    public static final byte[] readBytes(File file) {
        // NOTE 整个文件读入内存，因此bytes[]的大小最好不要过大
        byte[] bytes = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            try {
                bytes = new byte[input.available()];
                input.read(bytes);
            } finally {
                input.close();
            }
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (IOException e) {
            bytes = null;
            LogUtils.log(FileUtils.class, e);
        }
        return bytes;
    }
    public static byte[] gunzipStream(InputStream zipStream) {
        // Decompressed output is limited to this 10 KB buffer.
        byte[] bytesOut = new byte[10 * 1024];
        byte[] bytesElse = null;

        try {
            GZIPInputStream gZipIn = new GZIPInputStream(zipStream);
            DataInputStream in = new DataInputStream(gZipIn);
            int sizeCurrent = 0;
            int size = 0;
            int sizeAppend = 2048;
            // Reads up to 2048 bytes at a time into the free tail of the buffer. Once the buffer
            // is full the requested length is 0, read returns 0 and the loop ends.
            while ((sizeCurrent = in.read(bytesOut, size, Math.min(sizeAppend, bytesOut.length - size))) > 0) {
                size += sizeCurrent;
            }
            // A full buffer is an error only if the stream still has data, so exactly 10240
            // decompressed bytes is accepted.
            if (size == bytesOut.length && in.read() != (-1)) {
                throw new IOException("output exceeds buffer");
            }
            // Copies just the filled part. Errors before this copy give null; once set, the copy
            // is returned even if a later close throws.
            bytesElse = new byte[size];
            System.arraycopy(bytesOut, 0, bytesElse, 0, size);
            in.close();
            gZipIn.close();
            zipStream.close();
        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
            return bytesElse;
        }
        return bytesElse;
    }

    // returns null if input is empty
    public static byte[] gzipString(String input) {
        if (!TextUtils.isEmpty(input)) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                // Encodes with the platform default charset, unlike encryptString, which uses
                // UTF-8 explicitly.
                gzip.write(input.getBytes());
                gzip.close();
                byte[] compressed = bos.toByteArray();
                bos.flush();
                bos.close();
                return compressed;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                LogUtils.log(FileUtils.class, e);
            }
        }
        return null;
    }



    /**
     * Returns null on any exception, including a null input array.
     */
    public static byte[] gzipBytes(byte[] bytesOut) {
        byte[] bytesElse = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(bytesOut);
            // close must come before toByteArray, because closing writes the gzip trailer that
            // would otherwise be missing from the result.
            gzip.close();
            bytesElse = bos.toByteArray();
            bos.close();
            LogUtils.d("ReporterUtils execute gz result: " + bytesElse.length + ", original size: " + bytesOut.length);
        } catch (Exception e) {
            bytesElse = null;
            LogUtils.log(FileUtils.class, e);
            return bytesElse;
        }
        return bytesElse;
    }

    /**
     * A path that is neither a file nor a directory, such as one that doesn't exist, does nothing.
     * Shares the class lock with writeText.
     */
    public static synchronized void deleteRecursively(File delFile) {
        if (delFile.isFile()) {
            delFile.delete();
            return;
        }
        if (delFile.isDirectory()) {
            File[] files = delFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        }
    }

    /**
     * Each UTF-8 byte is XORed with 127 and then inverted. Inverting is XOR with 255, so the net
     * effect is XOR with 128, flipping the top bit. Example: 'A' 0x41 → 0x3E → 0xC1. Null or empty
     * input gives null.
     */
    public static byte[] encryptString(String str) {
        byte[] encryptedBytes = null;
        try {
            if (!TextUtils.isEmpty(str)) {
                encryptedBytes = str.getBytes("UTF-8");
                for (int encryptIndex = 0; encryptIndex < encryptedBytes.length; encryptIndex++) {
                    encryptedBytes[encryptIndex] = (byte) (encryptedBytes[encryptIndex] ^ 127);
                    encryptedBytes[encryptIndex] = (byte) (~encryptedBytes[encryptIndex]);
                }
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.d("encryptStr exception: " + e.getMessage());
        }
        return encryptedBytes;
    }

    /**
     * Same read loop and overflow check as gunzipStream, but over a byte array with a 51200-byte
     * limit. Any failure before the copy, including oversize output, gives null.
     */
    public static byte[] gunzipBytes(byte[] bytesOut) {
        byte[] bytesCompressed = new byte[50 * 1024];
        byte[] bytesElse = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytesOut);
            GZIPInputStream zipIn = new GZIPInputStream(bis);

            DataInputStream in = new DataInputStream(zipIn);
            int sizeCurrent = 0;
            int size = 0;
            int sizeAppend = 2048;
            while ((sizeCurrent = in.read(bytesCompressed, size, Math.min(sizeAppend, bytesCompressed.length - size))) > 0) {
                size += sizeCurrent;
            }
            if (size == bytesCompressed.length && in.read() != (-1)) {
                throw new IOException("output exceeds buffer");
            }
            bytesElse = new byte[size];
            System.arraycopy(bytesCompressed, 0, bytesElse, 0, size);
            in.close();
            zipIn.close();
            bis.close();
        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
        }
        return bytesElse;
    }

    /**
     * Emits one alphabet char per 5 bits, most significant first, with no padding; a trailing
     * partial group is filled with zero bits. Example: for {0xFF}, the first digit 11111 = 31
     * gives '7', then bits 111 plus two zeros = 28 give '4', so the result is "74".
     */
    public static String base32Encode(byte[] data) {
        // The capacity is only a size hint; the StringBuffer grows as needed.
        StringBuffer result = new StringBuffer((data.length + 7) * 8 / 5);
        int bitOffset = 0;
        int next = 0;

        while (next < data.length) {
            int currentByte;
            // Converts the signed byte to the range 0..255.
            if (data[next] >= 0)
                currentByte = data[next];
            else
                currentByte = data[next] + 256;

            int digit;
            // When bitOffset is above 3, the 5 bits run past this byte. Its low 8 - bitOffset bits
            // are joined with the top bits of the next byte, or with zeros after the last byte.
            if (bitOffset > 3) {
                // 5bit跨越当前字节与下一字节
                int nextByte = 0;
                if (next + 1 < data.length)
                    if (data[next + 1] >= 0)
                        nextByte = data[next + 1];
                    else
                        nextByte = data[next + 1] + 256;

                digit = currentByte & (255 >> bitOffset);
                bitOffset = (bitOffset + 5) % 8;
                next++;
                // After the update, bitOffset counts the bits taken from the next byte. Example:
                // at offset 5, 3 low bits come from here, the new offset is 2, and 2 top bits of
                // the next byte are appended.
                digit = (digit << bitOffset) | (nextByte >> (8 - bitOffset));
            } else {
                // The bits fit in the current byte, so the wanted 5 are shifted down and masked.
                digit = (currentByte >> (8 - (bitOffset + 5))) & 31;
                bitOffset = (bitOffset + 5) % 8;

                // bitOffset==0表示刚好获得一组8bit，移动pos；bitOffset!=0表示部分获得一组8bit，不移动pos
                if (bitOffset == 0) {
                    next++;
                }
            }

            // 写入获得的5bit数据
            result.append(BASE32_ALPHABET.charAt(digit));
        }

        return result.toString();
    }
}
