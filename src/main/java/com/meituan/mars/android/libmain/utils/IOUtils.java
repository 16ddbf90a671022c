package com.meituan.mars.android.libmain.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class IOUtils {

    private static final int BUFFER_SIZE = 1024;

    public static final int EOF = -1;

    /**
     * 對於大於JAVA中INT_MAX的文件長度,返回-1.否則返回文件長度.
     *
     * @param inputStream the <code>InputStream</code> to read.
     * @param outputStream the <code>OutputStream</code> to write.
     * @return the number of bytes copied, or -1 if it exceeds Integer.MAX_VALUE
     */
    public static int copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // A size over Integer.MAX_VALUE maps to -1; the stream is fully copied either way.
        long size = copyStream(inputStream, outputStream, BUFFER_SIZE);
        return size > Integer.MAX_VALUE ? -1 : (int) size;
    }

    /**
     * 拷貝流數據.
     *
     * @param inputStream the <code>InputStream</code> to read.
     * @param outputStream the <code>OutputStream</code> to write.
     * @param bufferSize buffer 大小
     * @throws IOException
     */
    public static long copyStream(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        return copyStream(inputStream, outputStream, new byte[bufferSize]);
    }

    /**
     * 拷貝流數據.
     *
     * @param inputStream the <code>InputStream</code> to read.
     * @param outputStream the <code>OutputStream</code> to write.
     * @param buffer buffer
     * @throws IOException
     */
    public static long copyStream(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        long size = 0;
        int count = 0;
        // The buffer must be non-empty, since a zero-length read returns 0 and never reaches -1.
        // Neither stream is flushed or closed here.
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
            size += count;
        }
        return size;
    }

    /**
     * 流數據轉換爲字符串.
     *
     * @param inputStream the <code>InputStream</code> to read.
     * @return 流數據字符串
     * @throws IOException
     */
    public static String readToString(InputStream inputStream) throws IOException {
        // Decodes as UTF-8 whatever the platform charset. The stream is not closed.
        char[] buffer = new char[BUFFER_SIZE];
        StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(inputStream, "UTF-8");
        for (int readBytes = -1;;) {
            readBytes = in.read(buffer, 0, buffer.length);
            if (readBytes >= 0)
                out.append(buffer, 0, readBytes);
            else {
                break;
            }
        }

        return out.toString();
    }

}
