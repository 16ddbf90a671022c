/*
 * Static helpers that close cursors and streams when they are non-null, copy a stream into a byte
 * array in 4096-byte chunks, and write a string to a file.
 */
package com.meituan.android.common.candy;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class IOUtils {
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Any IOException raised while closing is swallowed, so callers in finally blocks do not lose
     * an earlier exception.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns -1 when more than Integer.MAX_VALUE bytes were copied; toByteArray ignores this
     * count.
     */
    private static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }

    private static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0L;
        int n;
        // Stops at the first read that returns zero or less, which is -1 at end of stream.
        while ((n = input.read(buffer)) > 0) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Overwrites any existing file, writing the string's default-charset bytes. The stream is
     * closed even when the write throws.
     */
    public static void copyString(String contents, String outPath) throws IOException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(outPath);
            os.write(contents.getBytes());
        } finally {
            close(os);
        }
    }

    static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

}
